/*
 * Wraps the app's server API as static methods. Each method builds an OkHttp request and hands it
 * to the shared client in MyApplication with enqueue, so the call returns at once and the result
 * reaches the given handler later on OkHttp's worker thread. Most endpoints take a form-encoded
 * POST whose first field is deviceId, a 15-character value worked out once from Build string
 * lengths. A few methods branch on the inherited token to pick a source tag or an endpoint.
 * Uploads are sent as multipart, formulaJS and getTimu as plain GETs, and three statistics methods
 * post to a separate host. The only shared state written here is the inherited refresh flag, which
 * timuCollect may set.
 */
package com.brirora.ldz.shanghai.http;

import android.os.Build;

import com.brirora.ldz.shanghai.utils.Utils;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * All members are static, so no instance is ever needed. Extending HttpBase lets the methods read
 * token, refresh, operIp and pageVisitTime unqualified, because none of them is declared in this
 * class and nothing is statically imported.
 */
public class MainHttp extends HttpBase {
    /**
     * The literal "35" comes first, so Java evaluates the + chain left to right as string
     * concatenation. Because % binds tighter than +, each term appends one digit instead of being
     * added to a sum. The result is "35" followed by 13 digits, 15 characters in all, each digit
     * being the last decimal digit of one Build field's length. For example, a BOARD of length 7
     * adds "7" and a MODEL of length 12 adds "2". It is computed once when the class loads, and
     * devices whose Build strings share the same length pattern get the same value.
     */
    public static final String deviceId="35"+
            Build.BOARD.length()%10+ Build.BRAND.length()%10+
            android.os.Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10+
            Build.DISPLAY.length()%10 + Build.HOST.length()%10+
            Build.ID.length()%10 + Build.MANUFACTURER.length()%10+
            Build.MODEL.length()%10 + Build.PRODUCT.length()%10+
            Build.TAGS.length()%10 + Build.TYPE.length()%10+
            Build.USER.length()%10;
    /**
     * Looks up the content type by the file name through the JDK's FileNameMap, so only the name's
     * extension matters and the file's bytes are never read.
     */
    private static MediaType getMimeType(String filename) {
        FileNameMap filenameMap = URLConnection.getFileNameMap();
        String contentType = filenameMap.getContentTypeFor(filename);
        // An extension the map doesn't know, or a name with no extension, yields null here. The
        // generic binary type is then used, so MediaType.parse always receives a non-null string.
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return MediaType.parse(contentType);
    }


    /**
     * Turns the fields of a built FormBody into a query string. For example, fields timu_id=5 and
     * page=2 give "?timu_id=5&page=2", and a body with zero fields gives the empty string.
     */
    private static String getValue(FormBody formBody) {
        StringBuffer body=new StringBuffer();
        for(int i=0;i<formBody.size();i++) {
            // Only index 0 gets the leading '?' and every later pair is joined with '&'. The
            // encoded forms are used so the values aren't percent-encoded a second time.
            if(i==0) {
                body.append("?" + formBody.encodedName(i) + "=" + formBody.encodedValue(i));
            }else {
                body.append("&" + formBody.encodedName(i) + "=" + formBody.encodedValue(i));
            }
        }
        return body.toString();
    }
    /**
     * Sends every path in mList as one multipart/form-data POST to the upload endpoint. The
     * server's reply goes to responsHandeler.
     */
    public static void upload(ArrayList<String> mList,ResponseHandler responsHandeler) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Parts are named by position, file0, file1 and so on, so the order of mList decides the
        // field names. Only File.getName is sent as the file name, so the directory part of each
        // path is dropped.
        for (int i = 0; i < mList.size(); i++) {
            File file = new File(mList.get(i));
            // The body is created from the File, not from bytes read now. The file is read when
            // OkHttp writes the request, so it must still exist and be readable when the queued
            // call runs.
            RequestBody fileBody = RequestBody.create(getMimeType(file.getName()), file);
            body.addFormDataPart("file"+i , file.getName(), fileBody);
        }
        // MultipartBody.Builder.build throws IllegalStateException when no part was added. An
        // empty mList therefore fails here, in the caller's thread, before anything is enqueued.
        Request request = new Request.Builder()
                .url("https://api.lesson.example/lesprint/api/upload") .post(body.build()) .build();
        // enqueue returns immediately. Success or failure is reported later through the handler,
        // so callers must not expect the response to exist when this method returns.
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);

    }

    /**
     * A plain GET with no body and no deviceId, because Request.Builder defaults to GET when post
     * is not called.
     */
    public static void formulaJS(ResponseHandler responsHandeler) {
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/version/formulaJS") .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);

    }

    /**
     * Unlike most methods here, the form carries only timu_id and no deviceId.
     */
    public static void createTemplateAll(String timu_id,ResponseHandler responsHandeler) {
        FormBody.Builder body = new FormBody.Builder();
        body.add("timu_id", timu_id);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/uploadTemplate/createTemplateAll") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);

    }

    /**
     * Fetches whatever URL the caller passes, with a GET, and reports through a ContentHandler
     * instead of a ResponseHandler. Request.Builder.url throws IllegalArgumentException for a
     * string that isn't an http or https URL, and that exception reaches the caller directly.
     */
    public static void getTimu(String timuUrl,ContentHandler responsHandeler) {

        Request request = new Request.Builder() .url(timuUrl) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }
    public static void versionInfo(ResponseHandler responsHandeler){
        // Sends deviceId together with the fixed code "android-sh". These two fields are the whole
        // request.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("code","android-sh");
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/version/versionInfo") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);

    }
    //密码登录
    public static void passwordLogin(String loginName,String password,ResponseHandler responsHandeler){
        // Password login sends the device identity, the fixed deviceType "android", the login name
        // and the transformed password.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("deviceType","android");
        body.add("loginName",loginName);
        // The form holds Utils.getMD5(password), never the raw argument, so the server must
        // compare against the same transformation.
        body.add("password", Utils.getMD5(password));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/passwordLogin") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //自动登录
    public static void autoLogin(String loginName,String password,ResponseHandler responsHandeler){
        // Carries exactly the same four fields as passwordLogin, including Utils.getMD5 on the
        // password; only the endpoint path differs.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("deviceType","android");
        body.add("loginName",loginName);
        body.add("password",Utils.getMD5(password));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/autoLogin") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //验证码登录
    public static void codeLogin(String token,String checkCode,ResponseHandler responsHandeler){
        // Sends the token and checkCode arguments and posts to the same student/autoLogin path
        // that autoLogin uses. The parameter named token hides the inherited token field, so the
        // argument is what gets sent.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("deviceType","android");
        body.add("token",token);
        body.add("checkCode",checkCode);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/autoLogin") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //扶贫登录
    public static void povertyLogin(String code,ResponseHandler responsHandeler){
        // No deviceType is sent here. redirect_uri is always the fixed API host, whatever code is
        // passed.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("code",code);
        body.add("redirect_uri","https://api.lesson.example");
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/poverty/login") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //手机号登录
    public static void mobileLogin(String mobile,String code,ResponseHandler responsHandeler){
        // Logs in by phone number plus code, with the same deviceId and deviceType pair as the
        // other student logins.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("deviceType","android");
        body.add("mobile",mobile);
        body.add("code",code);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/mobileLogin") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //手机验证码检测
    public static void verifyCodeCheck(String mobile,String code,ResponseHandler responsHandeler){
        // Only checks the mobile and code pair; no deviceType is included.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("mobile",mobile);
        body.add("code",code);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/verifyCodeCheck") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //邀请码检测接口
    public static void verifyClassCode(String account,String classCode,ResponseHandler responsHandeler){
        // Sends the account and classCode as given, with no hashing or trimming.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("account",account);
        body.add("classCode",classCode);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/verifyClassCode") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //绑定手机号
    public static void bindMobile(String mobile,String code,String source,ResponseHandler responsHandeler){
        // source is passed through unchanged, so the caller decides which flow the binding belongs
        // to.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("mobile",mobile);
        body.add("code",code);
        body.add("source",source);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/bindMobile") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //退出登录
    public static void exitLogin(ResponseHandler responsHandeler){
        // The form holds deviceId alone, so the server has to tell which session to end from that
        // value or from something outside this form.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/exitLogin") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //获取验证码
    public static void getCheckCode(String mobile,int codeType,ResponseHandler responsHandeler){
        // codeType is sent as its decimal text, so passing 2 puts "2" in the form.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("mobile",mobile);
        body.add("codeType",String.valueOf(codeType));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/getCheckCode") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //设置密码
    public static void setPassword(String newPassword,ResponseHandler responsHandeler){
        // newPassword and confirmPassword are both derived from the same argument, so the two
        // fields always match in what this method sends.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("newPassword",Utils.getMD5(newPassword));
        body.add("confirmPassword",Utils.getMD5(newPassword));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/setPassword") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //重置密码
    public static void resetPassword(String account,String password,ResponseHandler responsHandeler){
        // password and repeatPassword come from one argument and therefore always carry the same
        // value.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("account",account);
        body.add("password",Utils.getMD5(password));
        body.add("repeatPassword",Utils.getMD5(password));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/resetPassword") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);

    }

    //更新密码
    public static void updatePassword(String oldPassword,String newPassword,String confirmPassword,ResponseHandler responsHandeler){
        // The three passwords are transformed separately. Any mismatch between newPassword and
        // confirmPassword is left for the server to detect.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("oldPassword",Utils.getMD5(oldPassword));
        body.add("newPassword",Utils.getMD5(newPassword));
        body.add("confirmPassword",Utils.getMD5(confirmPassword));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/updatePassword") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //上传头像
    public static void uploadHeadPic(String headPic,ResponseHandler responsHandeler){
        // headPic travels as an ordinary form string, so no file bytes are part of this request.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("headPic",headPic);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/uploadHeadPic") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //我的主页
    public static void myHome(ResponseHandler responsHandeler){
        // Only deviceId is posted; no paging or filter fields are sent.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/my/myHome") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //个人中心
    public static void myCenter(ResponseHandler responsHandeler){
        // Same shape as myHome, with deviceId as the only field, but a different endpoint.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/my/myCenter") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //修改个人信息接口
    public static void saveInfo(String key,String value,ResponseHandler responsHandeler){
        // The caller chooses the field name as well as its value, so one call changes one field.
        // For example, saveInfo("name", "A", h) posts deviceId plus name=A.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add(key,value);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/student/saveInfo") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //班级邀请码
    public static void editClasses(String code,String classesId,ResponseHandler responsHandeler){
        // Posts the code together with the target classesId.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("code",code);
        body.add("classesId",classesId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/school/editClasses") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //学校列表
    public static void schoolList(String search,int pageIndex,Double longitude,Double latitude,ResponseHandler responsHandeler){
        // search and pageIndex are always sent; pageIndex goes as decimal text.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("search",search);
        body.add("pageIndex",String.valueOf(pageIndex));
        // Coordinates are added only when both are non-zero; the Double arguments are unboxed for
        // the comparison. For example, longitude 121.4 with latitude 0 sends neither value, while
        // 121.4 with 31.2 sends both.
        if(longitude!=0&&latitude!=0) {
            body.add("longitude", String.valueOf(longitude));
            body.add("latitude", String.valueOf(latitude));
        }
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/school/schoolList") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //添加学校
    public static void addSchool(String name,String type_ids,ResponseHandler responsHandeler){
        // type_ids is forwarded as one string, so any list formatting is the caller's job.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("name",name);
        body.add("type_ids",type_ids);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/school/addSchool") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //年级列表
    public static void gradeList(int schoolDegreeIds,ResponseHandler responsHandeler){
        // The int schoolDegreeIds is sent as a single decimal string.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("schoolDegreeIds",String.valueOf(schoolDegreeIds));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/school/gradeList") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //通过班级邀请码获取班级信息
    public static void classesCode(String code,ResponseHandler responsHandeler){
        // Looks up class information by the code alone.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("code",code);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/school/classesCode") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //帮助中心
    public static void helpList(ResponseHandler responsHandeler){
        // A fixed-shape query that sends only deviceId.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/feedback/helpList") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //反馈类型列表
    public static void feedbackTypeList(ResponseHandler responsHandeler){
        // Same single-field form as helpList, aimed at the feedback type list.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/feedback/feedbackTypeList") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //app用户意见反馈
    public static void studentFeedback(String app_version,String feedbackTypeId,String content,String mobile,String picture,ResponseHandler responsHandeler){
        // Adds system, device and os_version fields taken from Build, ahead of the fields the
        // caller supplies.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("system","Android");
        // Only spaces in MODEL are replaced. For example, BRAND "google" and MODEL "Pixel 4" give
        // "google_Pixel_4", while spaces in BRAND stay as they are.
        body.add("device",Build.BRAND+"_"+Build.MODEL.replace(" ","_"));
        // Prefixes the release string, so release "10" becomes "Android_10".
        body.add("os_version","Android_"+Build.VERSION.RELEASE);
        body.add("app_version",app_version);
        body.add("feedbackTypeId",feedbackTypeId);
        body.add("content",content);
        body.add("mobile",mobile);
        body.add("picture",picture);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/feedback/studentFeedback") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //用户点击求助
    public static void addStudentHelp(String helpId,ResponseHandler responsHandeler){
        // Records which help entry was chosen, by its helpId.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("helpId",helpId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/feedback/addStudentHelp") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //查询排题反馈类型
    public static void paiTiFeedbackList(ResponseHandler responsHandeler){
        // Sends only deviceId to get the available typesetting feedback types.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/feedback/paiTiFeedbackList") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //提交排题反馈
    public static void commitPaiTiFeedback(String typeId,int searchId,String timuId,ResponseHandler responsHandeler){
        // template is always "1" here, while commitErrorCorrentionFeedback lets the caller choose
        // it.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("typeId",typeId);
        body.add("searchId",String.valueOf(searchId));
        body.add("timuId",timuId);
        body.add("template","1");
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/feedback/commitPaiTiFeedback") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //查询纠错反馈类型
    public static void errorCorrectionFeedbackList(ResponseHandler responsHandeler){
        // Same single-field shape as paiTiFeedbackList, for the error-correction types.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/feedback/errorCorrectionFeedbackList") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //提交纠错反馈
    public static void commitErrorCorrentionFeedback(String typeId, String content, String timuId, int template, ResponseHandler responsHandeler){
        // template comes from the caller as an int and is sent as decimal text.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("typeId",typeId);
        body.add("content",content);
        body.add("timuId",timuId);
        body.add("template",String.valueOf(template));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/feedback/commitErrorCorrentionFeedback") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //消息列表
    public static void messageList(int pageIndex,ResponseHandler responsHandeler){
        // Paging is by pageIndex only; no page size is sent.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("pageIndex",String.valueOf(pageIndex));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/message/messageList") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //阅读消息
    public static void updateMessageStatus(int messageId,ResponseHandler responsHandeler){
        // messageId goes as decimal text. The same single-id form is used by delMessage on a
        // different path.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("messageId",String.valueOf(messageId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/message/updateMessageStatus") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //删除消息
    public static void delMessage(int messageId,ResponseHandler responsHandeler){
        // Identical fields to updateMessageStatus, so only the endpoint decides whether the
        // message is marked read or deleted.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("messageId",String.valueOf(messageId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/message/delMessage") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //收藏列表
    public static void collectList(int pageIndex,int subjectId,ResponseHandler responsHandeler){
        // Both pageIndex and subjectId are always sent, including when either is zero.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("pageIndex",String.valueOf(pageIndex));
        body.add("subjectId",String.valueOf(subjectId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/collect/collectList") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //搜题结果相关题目
    public static void defaultRelevance(String timuId,int searchId,ResponseHandler responsHandeler){
        // Sends the question id as text and searchId as decimal text.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("timuId",timuId);
        body.add("searchId",String.valueOf(searchId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/search/defaultRelevance") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //系统题库收藏
    public static void timuSysCollect(int source,String timuId,int subjectId,int searchId,ResponseHandler responsHandeler){
        // All four values are always included. Unlike timuCollect, this method never touches the
        // refresh flag.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("timuId",timuId);
        body.add("subjectId",String.valueOf(subjectId));
        body.add("source",String.valueOf(source));
        body.add("searchId",String.valueOf(searchId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/collect/timuSysCollect") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //我题库收藏
    public static void timuCollect(int source, String timuId, int subjectId, int searchId,ResponseHandler responsHandeler){
        // Any positive searchId sets the inherited refresh flag to true before the request is
        // built. The flag is never cleared here, so resetting it is left to whatever reads it.
        if(searchId>0) {
            refresh=true;
        }
        // Sends the same field set as timuSysCollect, but to the collect/timuCollect path.
        FormBody.Builder body = new FormBody.Builder();
            body.add("deviceId", deviceId);
        body.add("timuId", timuId);
        body.add("subjectId", String.valueOf(subjectId));
        body.add("source", String.valueOf(source));
        body.add("searchId", String.valueOf(searchId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/collect/timuCollect") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    /**
     * Posts to the same collect/timuCollect path as timuCollect, with source fixed at "1" and a
     * correctId in place of subjectId and searchId. The refresh flag is left unchanged.
     */
    public static void timuCollect2(String timuId,int correctId,ResponseHandler responsHandeler){
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("timuId",timuId);
        body.add("source","1");
        body.add("correctId",String.valueOf(correctId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/collect/timuCollect") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //取消收藏
    public static void cancelCollect(String timuId,ResponseHandler responsHandeler){
        // Cancels by timuId alone, with no source or subject field.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("timuId",timuId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/collect/cancelCollect") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //我的练习列表
    public static void myPractice(ResponseHandler responsHandeler){
        // Only deviceId is sent; the list comes back through the handler.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/practice/myPractice") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //练习历史列表
    public static void practiceList(int pageIndex,ResponseHandler responsHandeler){
        // Pages through past practices by pageIndex.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("pageIndex",String.valueOf(pageIndex));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/practice/practiceList") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //练习报告
    public static void practiceReport(int practiceId,ResponseHandler responsHandeler){
        // practiceId identifies which report to return.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("practiceId",String.valueOf(practiceId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/practice/practiceReport") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //试卷列表
    public static void exampaperList(int pageIndex,ResponseHandler responsHandeler){
        // Same paging shape as practiceList, on the exampaper path.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("pageIndex",String.valueOf(pageIndex));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/exampaper/exampaperList") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //试卷内容
    public static void exampaperDetail(int studentExampaperId,ResponseHandler responsHandeler){
        // Addressed by studentExampaperId, the student's copy of a paper, rather than by
        // exampaperId.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("studentExampaperId",String.valueOf(studentExampaperId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/exampaper/exampaperDetail") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //练习内容+答案
    public static void getPracticeTimuAndAnswer(int studentPracticeId,ResponseHandler responsHandeler){
        // Returns questions and answers for one practice, keyed by studentPracticeId.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("studentPracticeId",String.valueOf(studentPracticeId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/practice/getPracticeTimuAndAnswer") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //试卷内容+答案
    public static void getExampaperTimuIdsAndAnswer(int exampaperId,int studentExampaperId,ResponseHandler responsHandeler){
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        // exampaperId is sent only when positive, so passing 0 leaves the server to work from
        // studentExampaperId alone.
        if(exampaperId>0) {
            body.add("exampaperId", String.valueOf(exampaperId));
        }
        body.add("studentExampaperId",String.valueOf(studentExampaperId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/exampaper/getExampaperTimuIdsAndAnswer") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //生成试卷
    public static void generateStudentExampaper(int exampaperId,ResponseHandler responsHandeler){
        // Sends exampaperId even when it is zero, unlike getExampaperTimuIdsAndAnswer.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("exampaperId",String.valueOf(exampaperId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/exampaper/generateStudentExampaper") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //搜题
    public static void search(String picture,int subjectId,ResponseHandler responsHandeler){
        // picture goes as a form string, and the source field is derived from the inherited token.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("picture",picture);
        // A null or empty token selects "normal"; the null test comes first so that isEmpty is
        // never called on null.
        if(token==null||token.isEmpty()){
            body.add("source","normal");
        }else{
            // A non-empty token picks its tag purely by length: 32 characters give one value and
            // 36 give the other. Any other length, such as 40, adds no source field at all.
            if(token.length()==32){
                body.add("source","cmcc_hjy_fs");
            }else if(token.length()==36){
                body.add("source","cmcc_hjy_qg");
            }
        }
        // A subjectId of zero or below is left out of the form.
        if(subjectId>0) {
            body.add("subjectId", String.valueOf(subjectId));
        }
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/search/search") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //视频日志
    public static void videoLog(String videoCode,String timuId,int searchId,int source,int time,ResponseHandler responsHandeler){
        // Logs video viewing for one question; source and time are always sent as decimal text.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        // The videoCode argument is sent under the field name "videoLog".
        body.add("videoLog",videoCode);
        body.add("timuId",timuId);
        // searchId is included only when positive, as in search and getExampaperTimuIdsAndAnswer.
        if(searchId>0) {
            body.add("searchId", String.valueOf(searchId));
        }
        body.add("source", String.valueOf(source));
        body.add("time", String.valueOf(time));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/search/viedeoLog") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //错题本列表
    public static void correctList(int pageIndex,ResponseHandler responsHandeler){
        // Pages the correction list by pageIndex.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("pageIndex",String.valueOf(pageIndex));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/correct/correctList") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //知识点列表
    public static void knowledgeList(int subjectId,int school_degree_id,ResponseHandler responsHandeler){
        // Both ids are always sent; the second is sent under the snake_case key school_degree_id.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("subjectId",String.valueOf(subjectId));
        body.add("school_degree_id",String.valueOf(school_degree_id));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/correct/knowledgeList") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //搜题结果
    public static void getSearchDetail(int searchId,ResponseHandler responsHandeler){
        // Fetches a stored search result by its searchId.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("searchId",String.valueOf(searchId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/search/getSearchDetail") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //错题详情
    public static void timuInfo(int id,ResponseHandler responsHandeler){
        // The int id is sent under the plain key "id".
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("id",String.valueOf(id));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/correct/timuInfo") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //练习题中的错题
    public static void correctPractice(String timuId,Boolean isRight,ResponseHandler responsHandeler){
        // isRight is a boxed Boolean, and String.valueOf turns it into "true", "false", or "null"
        // when null is passed.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("timuId",timuId);
        body.add("isRight",String.valueOf(isRight));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/correct/correctPractice") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //提交更正记录
    public static void commitCorrect(int source, int sourceId, String answer, String timuId, String similarTimuId, int studentSearchId, Boolean isRight, String picture,ResponseHandler responsHandeler){
        // Numeric and Boolean values are turned into text; answer, timuId and similarTimuId are
        // forwarded as given.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("source",String.valueOf(source));
        body.add("sourceId",String.valueOf(sourceId));
        body.add("answer",answer);
        body.add("timuId",timuId);
        body.add("similarTimuId",similarTimuId);
        body.add("studentSearchId",String.valueOf(studentSearchId));
        body.add("isRight",String.valueOf(isRight));
        // picture is left out when it is the empty string, so the server never receives an empty
        // picture field.
        if(!picture.isEmpty()) {
            body.add("picture", picture);
        }
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/correct/commitCorrect") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //提交试卷
    public static void submitExampaper(int type, int studentExampaperId, Float score, String answerJson, ResponseHandler responsHandeler){
        // score is a boxed Float sent through String.valueOf. For example, 85.5f becomes "85.5",
        // and a null score becomes "null".
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("studentExampaperId",String.valueOf(studentExampaperId));
        body.add("score",String.valueOf(score));
        body.add("answerJson",answerJson);
        String function="submitExampaper";
        // type 0 sends the answers to saveExampaper; every other value, such as 1, sends them to
        // submitExampaper. The form fields are the same for both.
        if(type==0) {//保存
            function = "saveExampaper";
        }
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/exampaper/"+function) .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //提交练习
    public static void submitPractice(int type, int studentPracticeId, String answerJson, ResponseHandler responsHandeler){
        // Follows the same save-or-submit switch as submitExampaper, but has no score field.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("studentPracticeId",String.valueOf(studentPracticeId));
        body.add("answerJson",answerJson);
        String function="submitPractice";
        // As above, only type 0 chooses savePractice; every other value chooses submitPractice.
        if(type==0) {//保存
            function = "savePractice";
        }
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/practice/"+function) .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //试卷状态
    public static void exampaperStatus(int type, int paraId, ResponseHandler responsHandeler){
        // Sends type and paraId as decimal text; how they are read is decided by the server.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("type",String.valueOf(type));
        body.add("paraId",String.valueOf(paraId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/exampaper/exampaperStatus") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //课程套餐列表
    public static void packageList(String subjectType,int subjectId, ResponseHandler responsHandeler){
        // subjectId is added before the branch, so both endpoints receive it.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("subjectId",String.valueOf(subjectId));
        // With an empty token the request goes to packageList and includes subjectType. Otherwise
        // it goes to packageHjyList and subjectType is not sent.
        if(token.isEmpty()) {
            body.add("subjectType", subjectType);
            Request request = new Request.Builder().url("https://api.lesson.example/lesprint/api/package/packageList").post(body.build()).build();
            MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        }else{
            Request request = new Request.Builder().url("https://api.lesson.example/lesprint/api/package/packageHjyList").post(body.build()).build();
            MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        }
    }

    //创建订单
    public static void createOrder(int packageId,int packageActivityId, ResponseHandler responsHandeler){
        // Both the package and the activity id are always sent, so 0 goes as "0".
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("packageId",String.valueOf(packageId));
        body.add("packageActivityId",String.valueOf(packageActivityId));
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/order/createOrder") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //订单支付
    public static void payMoney(Double payMoney,String payType,String orderId, ResponseHandler responsHandeler){
        // payMoney is a boxed Double turned into text through String.valueOf. For example, 19.9 is
        // sent as "19.9".
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("payMoney",String.valueOf(payMoney));
        body.add("payType",payType);
        body.add("orderId",orderId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/order/payMoney") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //确认支付状态
    public static void callBack(String orderId,String payType, ResponseHandler responsHandeler){
        // Asks the server to confirm payment for orderId with the named payType.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("orderId", orderId);
        body.add("payType", payType);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/callback/callBack") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //未付款订单
    public static void noPayOrder(ResponseHandler responsHandeler){
        // Only deviceId is sent to list unpaid orders.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/order/noPayOrder") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //取消订单
    public static void cancelOrder(String orderId,ResponseHandler responsHandeler){
        // Cancels by orderId alone.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("orderId", orderId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/order/cancelOrder") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //订单列表
    public static void myOrder(ResponseHandler responsHandeler){
        // An empty token picks myOrder, and any other token picks myOrderHjy. The form holds
        // deviceId alone either way.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        if(token.isEmpty()) {
            Request request = new Request.Builder().url("https://api.lesson.example/lesprint/api/order/myOrder").post(body.build()).build();
            MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        }else{
            Request request = new Request.Builder().url("https://api.lesson.example/lesprint/api/order/myOrderHjy").post(body.build()).build();
            MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        }
    }

    //已购课程套餐列表
    public static void myPackage(ResponseHandler responsHandeler){
        // Uses the same token switch as myOrder, choosing between myPackage and myPackageHjy.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        if(token.isEmpty()) {
            Request request = new Request.Builder().url("https://api.lesson.example/lesprint/api/package/myPackage").post(body.build()).build();
            MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        }else{
            Request request = new Request.Builder().url("https://api.lesson.example/lesprint/api/package/myPackageHjy").post(body.build()).build();
            MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
        }
    }

    //获取视频播放凭证
    public static void getVideoPlayAuth(String videoId,ResponseHandler responsHandeler){
        // Forwards videoId unchanged to obtain playback authorization.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("videoId",videoId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/timu/getVideoPlayAuth") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    //和教育
    public static void hxyAccount(String token,ResponseHandler responsHandeler){
        // The parameter token hides the inherited field, so this sends the caller's token and not
        // the stored one.
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("token",token);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/cmcc/thirdAccount") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    /**
     * Same two fields as hxyAccount, posted to the fshjy path.
     */
    public static void thirdAccountFs(String token,ResponseHandler responsHandeler){
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("token",token);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/fshjy/thirdAccount") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    /**
     * Like saveInfo, the caller names the field, so one call sends deviceId plus a single
     * key/value pair to the hjy path.
     */
    public static void thirdAccount(String key,String value,ResponseHandler responsHandeler){
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add(key,value);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/hjy/thirdAccount") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    /**
     * Only deviceId is posted to the hjy expirePackage path.
     */
    public static void expirePackage(ResponseHandler responsHandeler){
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/hjy/expirePackage") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    /**
     * groupBillingId is forwarded as given.
     */
    public static void payPackage(String groupBillingId,ResponseHandler responsHandeler){
        FormBody.Builder body = new FormBody.Builder();
        body.add("deviceId",deviceId);
        body.add("groupBillingId",groupBillingId);
        Request request = new Request.Builder() .url("https://api.lesson.example/lesprint/api/hjy/payPackage") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }



    /**
     * Posts a page-visit record to the external statistics host instead of the app's own API.
     * Several form fields repeat the same argument.
     */
    public static void userVisit(String operTime,String leaveTime,String pageUrl,String pageTitle,ResponseHandler responsHandeler){
        FormBody.Builder body = new FormBody.Builder();
        // The inherited token is sent both as access_token and, below, as userId.
        body.add("access_token",token);
        body.add("operTime",operTime);
        // operIp and pageVisitTime are inherited fields and are sent exactly as they stand when
        // this method runs.
        body.add("operIp",operIp);
        body.add("pageVisitTime",pageVisitTime);
        body.add("userId",token);
        body.add("sourceUrl",pageUrl);
        // deviceId fills both sessionId and visitId. operTime fills both operTime and enterTime,
        // and pageUrl fills sourceUrl, pageUrlPattern and pageUrl.
        body.add("sessionId",deviceId);
        body.add("enterTime",operTime);
        body.add("leaveTime",leaveTime);
        body.add("pageUrlPattern",pageUrl);
        body.add("pageUrl",pageUrl);
        body.add("pageTitle",pageTitle);
        // No separator is added here, so release "10" gives "Android10", unlike the "Android_10"
        // form used by studentFeedback.
        body.add("system","Android"+Build.VERSION.RELEASE);
        body.add("browser","1");
        body.add("visitId",deviceId);
        body.add("deviceType","APP");
        // channel is the four-character text "null", not a missing field.
        body.add("channel","null");
        Request request = new Request.Builder() .url("https://edu.10086.cn/oauth/openapi/statistic/log/terminal/userVisit") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);

    }

    /**
     * Posts a click record to the same statistics host; pageUrl fills clickId, tagText, pageUrl
     * and pageUrlPattern.
     */
    public static void userClick(String operTime,String pageUrl,ResponseHandler responsHandeler){
        FormBody.Builder body = new FormBody.Builder();
        body.add("access_token",token);
        body.add("operTime",operTime);
        body.add("dataType","app");
        body.add("clickId",pageUrl);
        body.add("tagText",pageUrl);
        body.add("pageUrl",pageUrl);
        body.add("pageUrlPattern",pageUrl);
        body.add("channel","null");
        Request request = new Request.Builder() .url("https://edu.10086.cn/oauth/openapi/statistic/log/terminal/userClick") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

    /**
     * Records learning activity on the statistics host, with studyId sent both as studyId and as
     * visitId.
     */
    public static void userLearning(String operTime,String studyId,ResponseHandler responsHandeler){
        FormBody.Builder body = new FormBody.Builder();
        body.add("access_token",token);
        body.add("operTime",operTime);
        body.add("studyId",studyId);
        body.add("visitId",studyId);
        body.add("channel","null");
        Request request = new Request.Builder() .url("https://edu.10086.cn/oauth/openapi/statistic/log/terminal/userLearning") .post(body.build()) .build();
        MyApplication.okHttpClient.newCall(request).enqueue(responsHandeler);
    }

}
