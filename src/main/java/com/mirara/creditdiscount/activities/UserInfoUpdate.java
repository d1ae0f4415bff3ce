/*
 * Lets the user edit one field of a profile that is stored as a JSON string under the key
 * "userInfo" in the default SharedPreferences. The caller picks the field with the integer extra
 * "userInfoType": 1 is name, 2 is sex, 3 is mobile phone and 4 is email. onCreate passes that type
 * to initTitleView, which wires the back and save controls. For types 1, 3 and 4 it then shows an
 * EditText prefilled from the stored value, and for type 2 it shows two tappable rows with check
 * marks. The fields sexId and selectFlag carry the sex choice between the click handlers,
 * getUserInfo and the save step. Saving re-reads the stored JSON, overwrites only the chosen key,
 * commits it and closes the screen.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirara.creditdiscount.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdate extends Activity {

    /**
     * For types 1, 3 and 4, cancelImgView is the clear button beside the edit box; for type 2 it
     * is the male check mark. sexSelectView is the check mark shown when sexId is 2.
     */
    private ImageView      cancelImgView   = null, sexSelectView;
    /**
     * nameMaleTextView holds the stored value for types 1, 3 and 4, and editInfoClick then hides
     * it; for type 2 it is the male row. femaleTextView is shown only for type 2.
     */
    private TextView       nameMaleTextView = null, femaleTextView;
    private EditText       infoEditView    = null;
    private LinearLayout   dividerView = null;
    
    // 标记是哪个信息模块，1-姓名2-性别3-手机号码4-用户邮箱
    private int            mInfoType;
    /**
     * selectFlag is true while female (sexId 2) is the marked choice; both row handlers test it,
     * so tapping the row that is already marked changes nothing.
     */
    private boolean        selectFlag;
    /**
     * sexId is the value written under "sex" on save: 1 for male, 2 for female. initTitleView sets
     * it to 1 before getUserInfo may replace it with the stored value.
     */
    private int            sexId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.usercenter_infoupdate);

        // Bundle.getInt returns 0 when "userInfoType" is absent, and 0 falls to the default branch
        // of every switch here, so no field is set up.
        Bundle infoBundle = getIntent().getExtras();
        mInfoType = infoBundle.getInt("userInfoType");

        initTitleView(mInfoType);

    }

    private void initTitleView(final int mode) {

        ImageView mImgView = 
                (ImageView)findViewById(R.id.usercenter_infoupdate_back_icon);
        TextView mTextView = 
                (TextView)findViewById(R.id.usercenter_infoupdate_back_text);
        TextView titleView = 
                (TextView)findViewById(R.id.usercenter_infoupdate_title);
        TextView saveView = 
                (TextView)findViewById(R.id.usercenter_infoupdate_save);
        
        // The back icon and the back text both just close the screen, and any unsaved edit is
        // dropped.
        mImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                UserInfoUpdate.this.finish();
            }
        });
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                UserInfoUpdate.this.finish();
            }
        });
        saveView.setVisibility(View.VISIBLE);
        // The handler reads the field mInfoType rather than the mode parameter; both hold the same
        // value because onCreate sets the field before calling this method.
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveUserInfoChanges(mInfoType);
            }
        });
        mTextView.setText("个人资料");
        // The female mark starts hidden and selectFlag false, meaning male is selected; for type
        // 2, getUserInfo may switch this to female.
        sexSelectView = (ImageView) findViewById(R.id.select_btn_id);
        sexSelectView.setImageResource(R.drawable.sex_select);
        sexSelectView.setVisibility(View.INVISIBLE);
        selectFlag = false;
        
        cancelImgView = (ImageView) findViewById(R.id.cancel_btn_id);
        // For the text types, cancelImgView empties the edit box and hides itself. For sex it is
        // only a check mark, so it gets no clear action. infoEditView is assigned by
        // editInfoClick, which runs for types 1, 3 and 4 before any tap can reach this handler.
        if(mode != 2){
            cancelImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
    
                    cancelImgView.setVisibility(View.GONE);
                    infoEditView.setText("");
                }
            });
        }

        switch (mode) {
            case 1:
                titleView.setText("名字");
                // Order matters: getUserInfo replaces the preset text with the stored value, and
                // only then does editInfoClick copy that text into the EditText.
                nameMaleTextView = (TextView) findViewById(R.id.infoupdate_user_private_text);
                nameMaleTextView.setText("天天折");
                getUserInfo(1);
                editInfoClick(1);
                // The divider and the female row belong to the sex layout only, so each text type
                // hides them.
                dividerView = (LinearLayout)findViewById(R.id.infoupdate_divider_id);
                dividerView.setVisibility(View.GONE);
                femaleTextView = (TextView)findViewById(R.id.infoupdate_user_private_female);
                femaleTextView.setVisibility(View.GONE);
                break;
            case 2:
                titleView.setText("性别");
                nameMaleTextView = (TextView) findViewById(R.id.infoupdate_user_private_text);
                nameMaleTextView.setText("男");
                nameMaleTextView.setVisibility(View.VISIBLE);
                // A tap on male while female is marked shows the male mark, hides the female mark,
                // sets sexId to 1 and clears selectFlag.
                nameMaleTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        if (selectFlag) {
                            cancelImgView.setImageResource(R.drawable.sex_select);
                            cancelImgView.setVisibility(View.VISIBLE);
                            sexSelectView.setImageResource(R.drawable.sex_select);
                            sexSelectView.setVisibility(View.INVISIBLE);
                            sexId = 1;
                            selectFlag = false;
                        }
                    }
                });
                dividerView = (LinearLayout)findViewById(R.id.infoupdate_divider_id);
                dividerView.setVisibility(View.VISIBLE);
                femaleTextView = (TextView)findViewById(R.id.infoupdate_user_private_female);
                femaleTextView.setVisibility(View.VISIBLE);
                // A tap on female while male is marked does the mirror image: it hides the male
                // mark, shows the female mark, sets sexId to 2 and sets selectFlag.
                femaleTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        if (!selectFlag) {
                            cancelImgView.setImageResource(R.drawable.sex_select);
                            cancelImgView.setVisibility(View.INVISIBLE);
                            sexSelectView.setImageResource(R.drawable.sex_select);
                            sexSelectView.setVisibility(View.VISIBLE);
                            sexId = 2;
                            selectFlag = true;
                        }
                    }
                });
                // Male is marked with sexId 1 first. If the stored sex is missing, getInt throws
                // before assigning, so 1 is kept; otherwise getUserInfo(2) can switch the marks to
                // female.
                cancelImgView.setImageResource(R.drawable.sex_select);
                cancelImgView.setVisibility(View.VISIBLE);
                sexId = 1;
                
                getUserInfo(2);
                break;
            case 3:
                titleView.setText("手机号");
                nameMaleTextView = (TextView) findViewById(R.id.infoupdate_user_private_text);
                nameMaleTextView.setText("13912345678");
                getUserInfo(3);
                editInfoClick(3);
                dividerView = (LinearLayout)findViewById(R.id.infoupdate_divider_id);
                dividerView.setVisibility(View.GONE);
                femaleTextView = (TextView)findViewById(R.id.infoupdate_user_private_female);
                femaleTextView.setVisibility(View.GONE);
                break;
            case 4:
                titleView.setText("邮箱");
                nameMaleTextView = (TextView) findViewById(R.id.infoupdate_user_private_text);
                nameMaleTextView.setText("xxx@xxxx.com");
                getUserInfo(4);
                editInfoClick(4);
                dividerView = (LinearLayout)findViewById(R.id.infoupdate_divider_id);
                dividerView.setVisibility(View.GONE);
                femaleTextView = (TextView)findViewById(R.id.infoupdate_user_private_female);
                femaleTextView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 点击信息编辑按钮
     */
    private void editInfoClick(int mode) {
        // Swaps the read-only text for the EditText and copies the text across, so it must run
        // after getUserInfo has filled nameMaleTextView.
        nameMaleTextView.setVisibility(View.GONE);
        infoEditView = (EditText) findViewById(R.id.infoupdate_user_private_edit);
        infoEditView.setVisibility(View.VISIBLE);
        infoEditView.setText(nameMaleTextView.getText().toString());
        // 设置输入框获得焦点，点击位置为输入的最后位置
        infoEditView.setFocusable(true);
        // The cursor is placed after the copied text. For example, with an 11-digit phone number
        // the selection index is 11, so typing or deleting starts at the end.
        infoEditView.setSelection(infoEditView.getText().toString().length());
    }
    
    /**
     * 加载本地用户信息
     */
    private void getUserInfo(int mode){
        
        try{
            // If the stored text is absent or is not a JSON object, the JSONObject constructor
            // throws JSONException. The exception is caught and printed, and the preset text and
            // marks stay on screen.
            SharedPreferences mSharedPerferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
            JSONObject userInfo = 
                    new JSONObject(mSharedPerferences.getString("userInfo", ""));
            switch (mode) {
                case 1:
                    // With org.json, a JSON null read through getString comes back as the text
                    // "null", so it is shown as an empty field. A missing key throws instead and
                    // ends in the catch.
                    if(userInfo.getString("name").equals("null")){
                        nameMaleTextView.setText("");   
                    }else{
                        nameMaleTextView.setText(userInfo.getString("name")); 
                    }
                    break;      
                case 2:
                    // A stored value other than 1 or 2 still becomes sexId but moves no marks, so
                    // the male mark set by initTitleView stays.
                    sexId = userInfo.getInt("sex");
                    if(sexId == 1){
                        cancelImgView.setImageResource(R.drawable.sex_select);
                        cancelImgView.setVisibility(View.VISIBLE);
                        sexSelectView.setImageResource(R.drawable.sex_select);
                        sexSelectView.setVisibility(View.INVISIBLE);
                    } else if(sexId == 2){
                        cancelImgView.setImageResource(R.drawable.sex_select);
                        cancelImgView.setVisibility(View.INVISIBLE);
                        sexSelectView.setImageResource(R.drawable.sex_select);
                        sexSelectView.setVisibility(View.VISIBLE);
                        // selectFlag has to follow the female mark, so that the male row's handler
                        // accepts the next tap.
                        selectFlag = true;
                    }
                    break;
                case 3:
                    nameMaleTextView.setText(userInfo.getString("mobilePhone"));
                    break;
                case 4:
                    if(userInfo.getString("email").equals("null")){
                        nameMaleTextView.setText("");   
                    }else{
                        nameMaleTextView.setText(userInfo.getString("email")); 
                    }
                    break;
                default:
                    break;
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    
    /**
     * 更新用户信息
     */
    private void saveUserInfoChanges(int mode){
        
        try{
            SharedPreferences mSharedPerferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
            // The stored object is read afresh, so every key other than the edited one is written
            // back unchanged.
            JSONObject userInfo = 
                    new JSONObject(mSharedPerferences.getString("userInfo", ""));
            switch (mode) {
                case 1:
                    // The text is saved exactly as typed, including when the clear button emptied
                    // the box.
                    userInfo.put("name", infoEditView.getText().toString());
                    break;      
                case 2:
                    // For sex, the integer sexId is stored rather than text.
                    userInfo.put("sex", sexId);
                    break;
                case 3:
                    userInfo.put("mobilePhone", infoEditView.getText().toString());
                    break;
                case 4:
                    userInfo.put("email", infoEditView.getText().toString());
                    break;
                default:
                    break;
            }
            SharedPreferences.Editor mEditor = mSharedPerferences.edit();
            mEditor.putString("userInfo", userInfo.toString());
            // commit writes synchronously, and its boolean result is not checked. If parsing
            // throws earlier, nothing is written and finish is skipped, so the screen stays open.
            mEditor.commit();
            this.finish();
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Neither lifecycle callback saves anything, so unsaved edits live only in the views.
     */
    @Override
    protected void onPause() {

        super.onPause();
    }
}
