/*
 * Edits either a username or a real name, chosen by the intent's "type" extra (default 1). For
 * type 2 it hides two text views and relabels the title, hint and button. On save, the text is
 * checked with the validator for that type. Valid text is put on the launching intent as "name"
 * and returned with the type as the result code. Invalid text shows a message and keeps the screen
 * open.
 */
package com.brirora.ldz.shanghai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirora.ldz.shanghai.R;
import com.brirora.ldz.shanghai.utils.ClearEditText;
import com.brirora.ldz.shanghai.utils.Utils;

public class UpdateName extends BaseActivity {
    private Button Update;
    private ClearEditText Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        Update = (Button) findViewById(R.id.Update);
        Name = (ClearEditText) findViewById(R.id.Name);
        // Final so the click listener can capture it; a missing extra counts as 1.
        final int type = getIntent().getIntExtra("type", 1);
        if(type == 2){
            findViewById(R.id.text1).setVisibility(View.GONE);
            findViewById(R.id.text2).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title)).setText("真实姓名");
            Name.setHint("最多输入2-4个汉字");
            Update.setText("保存");
        }
        Name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down the cursor is made visible and moved to the end of the text.
                // Returning false lets the field still handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    UpdateName.this.Name.setCursorVisible(true);
                    UpdateName.this.Name.setSelection(UpdateName.this.Name.getText().length());
                }
                return false;
            }
        });
        Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = UpdateName.this.Name.getText().toString();
                // A type other than 1 or 2 makes the click do nothing.
                if(type == 1) {
                    if (Utils.isUsername(name)) {
                        Intent intent = UpdateName.this.getIntent();
                        intent.putExtra("name", name);
                        // Using the type as the result code lets the caller tell which kind of
                        // name came back.
                        UpdateName.this.setResult(type, intent);
                        UpdateName.this.finish();
                    } else {
                        showText("请输入6-18个字符");
                    }
                }
                if(type == 2){
                    if (Utils.isRealname(name)) {
                        Intent intent = UpdateName.this.getIntent();
                        intent.putExtra("name", name);
                        UpdateName.this.setResult(type, intent);
                        UpdateName.this.finish();
                    } else {
                        showText("请输入2-4个汉字");
                    }
                }
            }
        });
    }
}
