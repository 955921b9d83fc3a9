/*
 * Shows the signed-in student's profile and lets them edit it. onCreate fetches the profile
 * through GetCustomer, which fills the views and can chain into the next step of the school, grade
 * and class setup. Edits either open a child screen with request code 0, whose custom result code
 * onActivityResult dispatches, or go through UpdateCustomer, which saves one field and fetches the
 * profile again. A picked or captured avatar is uploaded as base64, and after that the cached
 * account entry in preferences is rewritten. When HttpBase.token is non-empty the screen is
 * read-only, and logout clears the stored credentials.
 */
package com.brirora.ldz.shanghai.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.adapter.ClassAdapter;
import com.brirora.ldz.shanghai.adapter.TypeAdapter;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.MyApplication;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.brirora.ldz.shanghai.model.MyCenter;
import com.brirora.ldz.shanghai.utils.ImageLoader;
import com.brirora.ldz.shanghai.utils.Utils;
import com.brirora.ldz.shanghai.utils.Utils.CircleTransform;
import com.brirora.ldz.shanghai.widget.AppLoading;
import com.brirora.ldz.shanghai.widget.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseActivity implements OnClickListener {

	/**
	 * Class id from the last profile fetch. A value of 0 makes result codes 4 and 5 save the
	 * chosen school or grade on the server; any other value skips saving and goes straight to the
	 * next step.
	 */
	private int classesId;
	/**
	 * Passed to ListGrade. When it is empty, tapping UpdateGrade opens the school picker instead.
	 */
	private String schoolDegreeIds;
	
	/**
	 * From the profile. True opens UpdatePassword, false opens ResetPassword for a result, and
	 * result code 6 flips it to true.
	 */
	private Boolean isPassword = true;
	/**
	 * Set only after a successful upload and never cleared here, so every later successful fetch
	 * also rewrites the cached account entry.
	 */
	private Boolean uploadHeadPic = false;//是否上传头像
	
	/**
	 * Kept so onDestroy can recycle the uploaded bitmap.
	 */
	private Bitmap bitmap;
	/**
	 * Default preferences holding username, studentId, realname, password and the comma-separated
	 * accounts cache.
	 */
	private SharedPreferences mPerferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		String account = mPerferences.getString("username", "");
		// Usernames longer than 19 characters get no password option.
		if(account.length()>19){
			findViewById(R.id.UpdatePassword).setVisibility(View.GONE);
		}
		
		// A non-empty token makes the screen read-only: the avatar and row taps are disabled and
		// password and logout are hidden. GetCustomer also skips attaching its click listeners in
		// this case.
		if(!HttpBase.token.isEmpty()){
			findViewById(R.id.PictureUrl).setClickable(false);
			findViewById(R.id.layout1).setClickable(false);
			findViewById(R.id.layout2).setClickable(false);
			findViewById(R.id.layout3).setClickable(false);
			findViewById(R.id.layout4).setClickable(false);
			findViewById(R.id.layout5).setClickable(false);
			findViewById(R.id.UpdateGrade).setClickable(false);
			findViewById(R.id.UpdateClass).setClickable(false);
			
			findViewById(R.id.UpdatePassword).setVisibility(View.GONE);
			findViewById(R.id.exit).setVisibility(View.GONE);
		}
		
		// Without a network the views keep their layout defaults and no listeners from GetCustomer
		// are attached.
		if(isNetworkAvailable())
			GetCustomer("");
	}
	
	/**
	 * key "" is a plain refresh. "schoolId" opens the grade list afterwards and "gradeId" opens
	 * the invite-code dialog. Other keys passed through by UpdateCustomer, such as "sex", act as a
	 * plain refresh.
	 */
	private void GetCustomer(final String key){
		AppLoading.show(this);
		MainHttp.myCenter(new ResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				final MyCenter model = new Gson().fromJson(response,
						new TypeToken<MyCenter>(){}.getType());
				
				// Cached so later clicks and results can decide the next step without another
				// request.
				isPassword = model.isPassword;
				schoolDegreeIds = model.student.schoolDegreeIds;
				classesId = model.student.classesId;
				
				String headPic = model.student.headPic;
				String name = model.student.name;
				String realName = model.student.realName;//昵称
				Boolean sex = model.student.sex;
				String mobile = model.student.mobile;
				String schoolName = model.student.schoolName;
				String gradeName = model.student.gradeName;
				String classesName = model.student.classesName;
				
				// The header falls back from realName to mobile to name. For example, with
				// realName "" and mobile "", name is shown. The fields below show null or the
				// literal string "null" as blank, and sex maps true to 男, false to 女 and null to
				// blank.
				String NickName = realName;
				if(TextUtils.isEmpty(NickName))
					if(TextUtils.isEmpty(model.student.mobile))
						NickName = model.student.name;
					else
						NickName = model.student.mobile;
				
				// The editable class list appears only for a non-read-only session with at least
				// one class. Tapping a row opens editClasses with that class's id.
				if(HttpBase.token.isEmpty() && model.classList!=null && model.classList.size()>0){
					findViewById(R.id.addClass).setVisibility(View.VISIBLE);
					findViewById(R.id.UpdateClass).setVisibility(View.GONE);
					findViewById(R.id.classLayout).setVisibility(View.VISIBLE);
					ListView listview =  (ListView)findViewById(R.id.listview);
					ClassAdapter adapter= new ClassAdapter(UserActivity.this, model.classList);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {

							String classesId = model.classList.get(arg2).id;
							editClasses(classesId);
							
						}
					});
					
					// At exactly three classes the add button is hidden.
					if(model.classList.size() == 3)
						findViewById(R.id.addClass).setVisibility(View.GONE);
				}else{
					findViewById(R.id.addClass).setVisibility(View.GONE);
					findViewById(R.id.UpdateClass).setVisibility(View.VISIBLE);
					findViewById(R.id.classLayout).setVisibility(View.GONE);
				}
				
				//填充view组件
				((TextView)findViewById(R.id.NickName)).setText(NickName);
				((TextView)findViewById(R.id.nickName)).setText(name==null||name.equals("null")?"":name);
				((TextView)findViewById(R.id.realName)).setText(realName==null||realName.equals("null")?"":realName);
				((TextView)findViewById(R.id.sex)).setText(sex==null?"":sex?"男":"女");
				((TextView)findViewById(R.id.mobile)).setText(mobile==null||mobile.equals("null")?"":mobile);
				((TextView)findViewById(R.id.schoolName)).setText(schoolName==null||schoolName.equals("null")?"":schoolName);
				((TextView)findViewById(R.id.gradeName)).setText(gradeName==null||gradeName.equals("null")?"":gradeName);
				((TextView)findViewById(R.id.classesName)).setText(classesName==null||classesName.equals("null")?"":classesName);
				// An empty headPic loads the placeholder through circle2. The isFinishing check
				// avoids starting an image load into a closing activity.
				if(TextUtils.isEmpty(headPic)){
					if(!isFinishing())
						ImageLoader.circle2(UserActivity.this, new CircleTransform(UserActivity.this), ((ImageView)findViewById(R.id.PictureUrl)));
				}else{
					if(!isFinishing())
						ImageLoader.circle(UserActivity.this, headPic, new CircleTransform(UserActivity.this), ((ImageView)findViewById(R.id.PictureUrl)));
				}
				
				// The entry whose text contains studentId is replaced by
				// "studentId-username-realname%password%headPic" and every other entry is kept.
				// Each entry ends with a comma. In the password, "," becomes "***" and "%" becomes
				// "###" so the separators stay unambiguous; for example "a,b%c" is stored as
				// "a***b###c".
				if(uploadHeadPic){
					//更新账号缓存
					String studentId = mPerferences.getString("studentId", "");
					String realname = mPerferences.getString("realname", "");
					String username = mPerferences.getString("username", "");
					String password = mPerferences.getString("password", "");
					String accounts = mPerferences.getString("accounts", "");
					
					if(accounts.contains(studentId)){
						String[] account = accounts.split(",");
						StringBuilder builder = new StringBuilder();
						for(int a=0;a<account.length;a++){
							if(!account[a].contains(studentId))
								builder.append(account[a]+",");
							else{
								builder.append(studentId+"-"+username+"-"+realname+"%"+password.replace(",", "***").replace("%", "###")+"%"+headPic+",");
							}
						}
						
						Editor et = mPerferences.edit();
						et.putString("accounts", builder.toString());
						et.apply();
					}
				}
				
				// The grade and class listeners are attached only after a successful fetch, so
				// before that those views do nothing on tap.
				if(HttpBase.token.isEmpty()){
					findViewById(R.id.UpdateGrade).setOnClickListener(UserActivity.this);
					findViewById(R.id.UpdateClass).setOnClickListener(UserActivity.this);
					findViewById(R.id.addClass).setOnClickListener(UserActivity.this);
				}
				
				// Loading is closed before chaining, because the follow-up screen or dialog may
				// start its own request.
				AppLoading.close();
				if(key.equals("schoolId")){//学校的id刚设置完
					Intent intent = new Intent(getApplicationContext(), ListGrade.class);
					intent.putExtra("schoolDegreeIds", schoolDegreeIds);
					startActivityForResult(intent,0);
				}else if(key.equals("gradeId")){//年级的id刚设置完
					classesCode("请输入班级邀请码");
				}
			}
			
			@Override
			public void onFailure(String msg) {
				AppLoading.close();
				showText(msg);
				
			}
		});
		
	}
	
	//修改头像
	public void UpdatePicture(View view){
		
		// Read-only sessions get no picker. The dialog reuses the sex layout with its title
		// hidden; item 0 is the camera and item 1 the gallery.
		if(HttpBase.token.isEmpty()){
			final CustomDialog dialog = new CustomDialog(UserActivity.this, R.style.DialogActivity);
			dialog.setContentView(R.layout.dialog_sex);
			dialog.show();
			
			dialog.findViewById(R.id.title).setVisibility(View.GONE);
			
			ListView listview =  (ListView)dialog.findViewById(R.id.listview);
			final String[] name = {"相机","相册"};
			TypeAdapter adapter= new TypeAdapter(this, name);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					dialog.dismiss();
					if(arg2 == 0){//相机
						
						// From Android 6.0 on, the camera needs the runtime permission. The
						// request reuses code 1, and onRequestPermissionsResult opens the camera
						// once it is granted.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					        // 检查是否有相机权限
					        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					        	// 若无权限，请求权限
					            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
					        }else{
					        	Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					        	// Request code 1 means camera and 2 means gallery.
					        	// onActivityResult passes it to Utils.getPhoto so the image is
					        	// read from the right source.
					        	startActivityForResult(openCameraIntent, 1);
					        }
						}else{
							Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				        	startActivityForResult(openCameraIntent, 1);
						}
					}else{//相册
						try {
							Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
							photoPickerIntent.setType("image/*");
							startActivityForResult(photoPickerIntent, 2);
						} catch (ActivityNotFoundException e) {
							showText("未能找到照片");
						}
					}
				}
			});
			
			dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		if (requestCode == 1) {// 摄像头权限申请
            // The grant array is empty when the permission request is interrupted, which is
            // treated the same as a denial.
            if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            	// 用戶允許改權限，0表示允許，-1表示拒绝 PERMISSION_GRANTED = 0， PERMISSION_DENIED = -1
				//Android6.0需要动态获取权限
            	// 申请成功，可以拍照
            	Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        	startActivityForResult(openCameraIntent, 1);
            }else{
                showText("系统相机打开失败");
            }
        }
	}
	
	
	//修改用户名
	public void NickName(View view){
		// Both name editors use request code 0. onActivityResult saves result code 1 under "name"
		// and result code 2 under "realName", reading each from the "name" extra.
		Intent intent = new Intent(this, UpdateName.class);
		intent.putExtra("type", 1);
		startActivityForResult(intent,0);
	}
	
	//修改昵称
	public void RealName(View view){
		Intent intent = new Intent(this, UpdateName.class);
		intent.putExtra("type", 2);
		startActivityForResult(intent,0);
	}
	
	
	//修改性别-对话框
    public void UpdateSex(View view) {
		final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_sex);
		dialog.show();
		
		((TextView)dialog.findViewById(R.id.title)).setText("选择性别");
		
		ListView listview =  (ListView)dialog.findViewById(R.id.listview);
		// The list position is sent as the value: 0 for 女 and 1 for 男. This matches the display,
		// where true means 男.
		final String[] name = {"女","男"};
		TypeAdapter adapter= new TypeAdapter(this, name);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				dialog.dismiss();
				
				UpdateCustomer("sex",""+arg2);
			}
		});
		
		dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
	}
	
	//绑定手机号码
	public void bindPhone(View view) {
		Intent intent = new Intent(this, UpdateMobile.class);
		startActivityForResult(intent,0);
	}
	
	
	//选择学校
	public void updateSchool(View view){
		// Result code 4 from this screen starts the school-to-grade step in onActivityResult.
		Intent intent = new Intent(this, SchoolActivity.class);
		startActivityForResult(intent,0);
	}
	
	// 密码管理
	public void UpdatePassword(View view) {
		if(isPassword){
			startActivity(new Intent(getApplicationContext(), UpdatePassword.class));
		}else{
			startActivityForResult(new Intent(getApplicationContext(), ResetPassword.class),0);
		}
	}
	
	/**
	 * Refetching with the same key lets "schoolId" and "gradeId" continue the setup flow once the
	 * save succeeds.
	 */
	private void UpdateCustomer(final String key,String value){
		
		AppLoading.show(UserActivity.this);
		MainHttp.saveInfo(key,value,new ResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				GetCustomer(key);
			}
			
			@Override
			public void onFailure(String msg) {
				AppLoading.close();
				showText(msg);
				
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on resultCode, because every child screen is started with request code 0 and
		// reports through its own result code. RESULT_OK (-1) comes only from the camera or
		// gallery, so it never collides with codes 1 to 6.
		switch (resultCode) {
		case RESULT_OK:// 拍照或相册返回
			//上传头像
			AppLoading.show(this);
			//这是选取图片
			bitmap = Utils.getPhoto(requestCode, data, UserActivity.this);
			// The photo is resized before the base64 upload. On success the flag is set and the
			// profile refetched, so the new headPic is shown and cached.
			bitmap = Utils.centerSquareScaleBitmap(bitmap, 300);
	        MainHttp.uploadHeadPic(Utils.getBase64(bitmap),new ResponseHandler() {
				
				@Override
				public void onSuccess(String response) {
					AppLoading.close();
					uploadHeadPic = true;
					GetCustomer("");
				}
				
				@Override
				public void onFailure(String msg) {
					AppLoading.close();
					showText(msg);
				}
			});
			break;
		case 1:
			//修改用户昵称
			String name = data.getStringExtra("name");
			UpdateCustomer("name",name);
			break;
		case 2:
			//修改真实姓名
			String realName = data.getStringExtra("name");
			UpdateCustomer("realName",realName);
			break;
		// Code 3 only refreshes the profile.
		case 3:
			GetCustomer("");
			break;
		// When no class is set, the school is saved and GetCustomer("schoolId") then opens the
		// grade list with the saved school's ids. Otherwise the grade list opens at once with the
		// ids returned here, and the school is not saved at this step.
		case 4:
			//选择学校之后进到年级
			if(classesId == 0)
				UpdateCustomer("schoolId",data.getStringExtra("schoolId"));
			else{
				Intent intent = new Intent(getApplicationContext(), ListGrade.class);
				intent.putExtra("schoolDegreeIds", data.getStringExtra("schoolDegreeIds"));
				startActivityForResult(intent,0);
			}
			
			break;
		// When no class is set, the grade is saved and GetCustomer("gradeId") then opens the
		// invite-code dialog. Otherwise the dialog opens directly.
		case 5:
			//选择年级后得到年级
			if(classesId == 0){
				UpdateCustomer("gradeId",data.getStringExtra("gradeId"));
			}else
				classesCode("请输入班级邀请码");
			
			break;
		case 6:
			// Returned after ResetPassword, so the next tap opens UpdatePassword.
			isPassword = true;
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//输入邀请码
	private void editClasses(final String classesId){
		
		final CustomDialog dialog = new CustomDialog(UserActivity.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_classes);
		dialog.show();
		
		((TextView)dialog.findViewById(R.id.title)).setText("请输入班级邀请码");
		Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
		final EditText code = (EditText) dialog.findViewById(R.id.code);
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Length is checked on, and the code sent as, the trimmed text.
				if(code.getText().toString().trim().length() == 8){
					dialog.dismiss();
					
					AppLoading.show(UserActivity.this);
					MainHttp.editClasses(code.getText().toString().trim(),classesId,new ResponseHandler() {
						
						@Override
						public void onSuccess(String response) {
							AppLoading.close();
							GetCustomer("");
						}
						
						@Override
						public void onFailure(String msg) {
							AppLoading.close();
							showText(msg);
							
						}
					});
					
				}else
					showText("请输入8位邀请码");
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				
			}
		});
		
	}
	
	//输入邀请码
	private void classesCode(String name){
		
		final CustomDialog dialog = new CustomDialog(UserActivity.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_classes);
		dialog.show();
		
		((TextView)dialog.findViewById(R.id.title)).setText(name);
		Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
		final EditText code = (EditText) dialog.findViewById(R.id.code);
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(code.getText().toString().trim().length() == 8){
					dialog.dismiss();
					
					AppLoading.show(UserActivity.this);
					MainHttp.classesCode(code.getText().toString().trim(),new ResponseHandler() {
						
						@Override
						public void onSuccess(String response) {
							AppLoading.close();
							GetCustomer("");
							try {
								JSONObject data = new JSONObject(response);
								// A non-empty "tips" reopens this dialog with that text as the
								// title, while the refetch started above runs at the same time. A
								// missing "tips" key throws JSONException, which is printed, and
								// no dialog opens.
								if(!data.getString("tips").equals(""))
									classesCode(data.getString("tips"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(String msg) {
							AppLoading.close();
							showText(msg);
							
						}
					});
					
				}else
					showText("请输入8位邀请码");
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				
			}
		});
		
	}

	@Override
	public void onClick(View arg0) {
		//这个界面点击后，跳转到SchoolActivity、ListGrade或输入班级邀请码
		switch (arg0.getId()) {
		case R.id.UpdateGrade://维护年级
			// With known school degree ids the grade list opens directly; otherwise the school
			// must be chosen first.
			if(!TextUtils.isEmpty(schoolDegreeIds)){
				Intent intent = new Intent(this, ListGrade.class);
				intent.putExtra("schoolDegreeIds", schoolDegreeIds);
				startActivityForResult(intent,0);
			}else{
				Intent intent = new Intent(this, SchoolActivity.class);
				startActivityForResult(intent,0);
			}
			break;
		case R.id.UpdateClass://维护班级
			// UpdateClass and addClass open the same invite-code dialog.
			classesCode("请输入班级邀请码");
			break;
		case R.id.addClass://新增班级 

			classesCode("请输入班级邀请码");
			break;

		default:
			break;
		}
		
		
	}
	
	//退出登录
	private void exit(){
		// Local logout: the in-memory token is cleared and HttpBase.refresh is set. studentId,
		// realname, password and token are blanked in preferences, while username and the accounts
		// cache are kept.
		AppLoading.close();
		HttpBase.refresh = true;
		HttpBase.token = "";
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(UserActivity.this);
		Editor edit = defaultSharedPreferences.edit();
		edit.putString("studentId", "");
		edit.putString("realname", "");
		edit.putString("password", "");
		edit.putString("token", "");
		edit.apply();
		
		// 退出当前的首页
		startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		// Closes HomeActivity by name after the login screen is started, then this screen
		// finishes.
		MyApplication.destoryActivity("HomeActivity");
		finish();
	}
	/**
	 * Asks for confirmation, notifies the server, and then runs the local logout on both success
	 * and failure, so the device is signed out even when the request fails.
	 */
	public void exit(View v) {
		final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_notice);
		dialog.show();
		
		Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
		
		((TextView)dialog.findViewById(R.id.notice)).setText("是否退出当前登录状态?");
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				AppLoading.show(UserActivity.this);
				MainHttp.exitLogin(new ResponseHandler() {
					
					@Override
					public void onSuccess(String response) {
						exit();
					}
					
					@Override
					public void onFailure(String msg) {
						exit();
					}
				});
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap from the last upload.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}
}
