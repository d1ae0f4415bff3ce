/*
 * Shares one promotion to WeChat, either to a chat or to the timeline, using the launching
 * Intent's "ShareId", "ShareTitle", "ShareBankName" and "ShareImg" extras. onCreate registers the
 * WeChat API object and starts getShareUrl, which posts the id to the server asynchronously while
 * the back, share and cancel controls are wired. The response callback stores the returned link in
 * mShareUrl. wechatShareWebpage needs that link before it will send, and a tap that comes earlier
 * only shows a toast. The thumbnail is taken from the image loader's memory cache, and page visits
 * are reported through MobclickAgent in onResume and onPause.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.network.CommandManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WXShareActivity extends Activity {
    
    private TextView     wechatView, friendsView, weboView, mTextView;
    private ImageView    mImgView;
    private Button       mBtnView;
    private File         mFile;
    
    /**
     * Created and registered once in onCreate; every share request is sent through it.
     */
    private IWXAPI       wxApi;
    // 活动分享的Id，主标题，银行名称
    private int          mId;
    /**
     * mBankName is the chat title. mTitle is the chat description and also both title and
     * description for the timeline. mImgUrl is the key used to find the cached thumbnail.
     */
    private String       mTitle, mBankName, mImgUrl;
    
    /**
     * Stays null until the server answers with data.url; wechatShareWebpage checks it before
     * sending.
     */
    private String mShareUrl = null;
    ImageLoader  imageLoader;
    
    private String       pathName;
    
    String Tag = "MYDEBUG";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The same app id is used to create and to register the API object, and this happens
        // before any share tap can call sendReq.
        wxApi = WXAPIFactory.createWXAPI(WXShareActivity.this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        
        setContentView(R.layout.share_activity);
        
        Bundle infoBundle = getIntent().getExtras();
        mId = infoBundle.getInt("ShareId");
        mTitle = infoBundle.getString("ShareTitle");
        mBankName = infoBundle.getString("ShareBankName");
        mImgUrl = infoBundle.getString("ShareImg");
        imageLoader = ImageLoader.getInstance(); 
        
        Log.d(Tag, "mId is:" + mId + " and mTitile is: " + mTitle + "and mImgUrl is: " + mImgUrl);
        // The request is asynchronous and starts before the views are wired, so the share rows can
        // be tapped before mShareUrl is set.
        getShareUrl(mId);
        initTitle();
        initShare();
        initButton();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initTitle() {
        
        mTextView = (TextView) findViewById(R.id.usercenter_select_text);
        mTextView.setText("分享");
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WXShareActivity.this.finish();
            }
        });
        mImgView = (ImageView) findViewById(R.id.usercenter_back_icon);
        mImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WXShareActivity.this.finish();
            }
        });
    }
    
    /**
     * 社会化分享，支持微信好友和朋友圈
     */
    private void initShare() {
        
        wechatView = (TextView) findViewById(R.id.share_weixin_icon);
        wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Flag 0 sends to a chat with the bank name as title; flag 1 sends to the
                // timeline.
                wechatShareWebpage(0);
            }
        });
        friendsView = (TextView) findViewById(R.id.share_friends_icon);
        friendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                wechatShareWebpage(1);
            }
        });
        
        weboView = (TextView) findViewById(R.id.share_weibo_icon);
        weboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    
    /**
     * 获取分享的链接
     * @param id
     */
    private void getShareUrl(int id) {
        
        // The address comes from a string resource, and the stored login token is appended as a
        // query parameter, giving base?token=abc for token abc. The id is sent as the UTF-8 JSON
        // body {"id": id}.
        String url =  this.getString(R.string.share_activity_address);
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        url = url + "?token=" + mSharedPreferences.getString("token", "");
        CommandManager shareReq = new CommandManager(this);
        try {
            JSONObject mActivity = new JSONObject();
            mActivity.put("id", id);
            StringEntity entity = new StringEntity(mActivity.toString(), "utf-8");
            Log.d(Tag, mActivity.toString());
            // On failure the base handler is the only thing called, so mShareUrl stays null and
            // every share tap keeps showing the toast.
            shareReq.post(url, entity, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        JSONObject errorResponse) {

                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    
                    super.onSuccess(statusCode, headers, response);
                    try{
                        // Expects a body shaped like {"data":{"url":"..."}}. A missing key throws
                        // JSONException, which is printed, and mShareUrl keeps its earlier value.
                        mShareUrl = response.getJSONObject("data").getString("url");
                        Log.d(Tag, "the share url is : " + mShareUrl);
                        mFile = new File(mShareUrl);
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Building the JSON body or the entity can throw; the exception is printed, and in
            // that case no link will arrive.
            e.printStackTrace();
        }
    }
    
    private void initButton() {
        
        mBtnView = (Button) findViewById(R.id.share_cancel_id);
        mBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                WXShareActivity.this.finish();
            }
        });
    }
    
    private void wechatShareWebpage(int flag) {
        
        // Until the server has given the page link there is nothing to share.
        if (mShareUrl == null) {
            Toast.makeText(this, "正在获取分享链接，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mShareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Flag 0 (chat) uses the bank name as title and the promotion title as description; any
        // other flag uses the promotion title for both.
        if(flag == 0){
            msg.title = mBankName;
            msg.description = mTitle;
        } else {
            msg.title = mTitle;
            msg.description = mTitle;
        }
        // Only the in-memory cache is consulted, where the image is kept under its address plus
        // its shown size. The thumbnail is null when that image is not cached there.
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(mImgUrl, imageLoader.getMemoryCache());
        Bitmap thumb = cached.isEmpty() ? null : cached.get(0);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current milliseconds gives each request its own transaction string, such
        // as "webpage" followed by that number.
        req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only flag 0 goes to a chat; every other value, including 1, goes to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Page start and end, and activity resume and pause, are reported in pairs under the same
        // page name, so each visit is measured from resume to pause.
        MobclickAgent.onPageStart("活动分享");
        MobclickAgent.onResume(WXShareActivity.this);
    }
    
    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("活动分享");
        MobclickAgent.onPause(WXShareActivity.this);
    }
}
