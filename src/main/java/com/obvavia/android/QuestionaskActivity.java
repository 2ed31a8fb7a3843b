/*
 * Builds a question-submission screen. On create it shows a loading dialog and requests the
 * question types, which parserquestiontype parses and handler message 1 loads into the spinner.
 * Picking an image goes through the system gallery into onActivityResult, which shows a scaled
 * preview and points picPath at a derived file name. Submitting needs a non-empty title and
 * content; getsysid maps the spinner text to a sysid. The question is then either sent directly,
 * or sent after upload() runs on a worker thread and posts the server reply back as message 4. The
 * fields picPath and sysid are shared between the click path, the upload thread and the handler.
 */
package com.obvavia.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ikags.util.loader.TextBaseParser;
import com.obvavia.database.DataActionManager;
import com.obvavia.database.DataBaseManager;
import com.obvavia.datainfo.QuestiontypeInfo;
import com.obvavia.util.BitmapUtil;
import com.obvavia.util.DialogUtil;
import com.obvavia.util.ExitManager;
import com.obvavia.util.MResource;
import com.obvavia.util.PictureUtil;
import com.obvavia.util.ToastUtil;

import java.io.File;
import java.util.Vector;

/**
 *  提问页面
 * QuestionaskActivity:
 */
public class QuestionaskActivity extends Activity {
    Spinner Spinnered;
    EditText edit_title, edit_content;
    Button btn_pic, btn_submit;
    ImageView img_pic;

    ArrayAdapter<String> adapter;
    /**
     * Display names in the same order as the QuestiontypeInfo vector, so spinner positions line up
     * with its entries.
     */
    String[] questiontype;
    Bitmap myBitmap;
    /**
     * Raw bytes of the picked image, read in onActivityResult; myBitmap is decoded from them.
     */
    byte[] mContent;
    /**
     * An empty string means no picture. Submit checks this to choose between sending directly and
     * uploading first, and a successful submit resets it to empty.
     */
    String picPath="";

    /**
     * Assigned by parserquestiontype. While it is still null, getsysid returns at once and sysid
     * keeps its old value.
     */
    Vector<QuestiontypeInfo> questiontypeinfos;

    Button btn_return=null;
    /**
     * Type id sent with the question. It is 0 until getsysid finds a matching name, and it keeps
     * its previous value if no name matches.
     */
    int sysid=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with ExitManager, whose exit() is what the return button calls.
        ExitManager.getInstance().addActivity(this);
        setContentView(MResource.getIdByName(getApplication(), "layout",
                "sdk_qustionask"));
        initLayout();
        // The dialog stays up until handler case 0 or 1 dismisses it, depending on what
        // parserquestiontype posts.
        DialogUtil.showRoundProcessDialog(this, MResource.getIdByName(this, "layout", "sdk_loading1"));
        DataActionManager.getInstance(this).getQuestionType(parserquestiontype);
    }

    /**
     * Views are resolved by name through MResource, so this must run after setContentView has
     * inflated the layout.
     */
    public void initLayout() {

        Spinnered = (Spinner) findViewById(MResource.getIdByName(
                getApplication(), "id", "sdk_Spinnered"));

        edit_title = (EditText) findViewById(MResource.getIdByName(
                getApplication(), "id", "sdk_edit_title"));

        edit_content = (EditText) findViewById(MResource.getIdByName(
                getApplication(), "id", "sdk_edit_content"));

        btn_pic = (Button) findViewById(MResource.getIdByName(getApplication(),
                "id", "sdk_btn_pic"));

        btn_submit = (Button) findViewById(MResource.getIdByName(
                getApplication(), "id", "sdk_btn_submit"));

        img_pic = (ImageView) findViewById(MResource.getIdByName(
                getApplication(), "id", "sdk_img_pic"));

        btn_return = (Button) findViewById(MResource.getIdByName(
                getApplication(), "id", "sdk_btn_return"));

        btn_pic.setOnClickListener(myClickListener);
        btn_submit.setOnClickListener(myClickListener);
        btn_return.setOnClickListener(myClickListener);
    }

    /**
     * One listener serves all three buttons and tells them apart by comparing the view's identity.
     */
    View.OnClickListener myClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == btn_pic) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 打开系统中存放图片的地方：content://media/external/images/media;
                // Request code 1 is the only code onActivityResult acts on.
                startActivityForResult(intent, 1); // 设置一个请求代码，作为这次调用的标识，例如在onActivityResult()方法中，验证返回结果的来源
            }

            if (v == btn_return) {

                ExitManager.getInstance().exit();
            }

            if (v == btn_submit) {
                // Whitespace-only input counts as empty, yet the text sent later is not trimmed.
                if (!"".equals(edit_title.getText().toString().trim()) && !"".equals(edit_content.getText().toString().trim()) ) {
                    // Runs first so that the sysid sent matches the current spinner selection.
                    getsysid();
                    if (picPath != null && !picPath.equals("")) {
                        DialogUtil.showRoundProcessDialog(
                                QuestionaskActivity.this, MResource.getIdByName(
                                        QuestionaskActivity.this, "layout",
                                        "sdk_loading2"));
                        // uploadFile returns its result synchronously, so it runs off the UI
                        // thread. The dialog stays up until handler case 2, 3 or 0.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                upload();
                            }
                        })
                                .start();
                    } else {
                        DialogUtil.showRoundProcessDialog(
                                QuestionaskActivity.this, MResource.getIdByName(
                                        QuestionaskActivity.this, "layout",
                                        "sdk_loading2"));
                        // With no picture, an empty string is passed as the picture argument. The
                        // reply arrives in parsersubmit.
                        DataActionManager.getInstance(QuestionaskActivity.this)
                                .getUpLoadQuestion(parsersubmit, "", ""+edit_title.getText().toString(),
                                        ""+edit_content.getText().toString(), sysid);
                    }

                } else {
                    DialogUtil.showDialog(QuestionaskActivity.this, "请完善信息再提交");
                }
            }
        }
    };

    /**
     * The parsed vector is stored in the field and also carried in msg.obj; the handler reads
     * msg.obj.
     */
    TextBaseParser parserquestiontype = new TextBaseParser() {

        public void parsetTextData(String url, String data, String tag,
                                   boolean isNetdata) {

            // A null or empty reply posts message 0, which shows a network-error toast.
            if (data != null && data.length() != 0) {

                questiontypeinfos = DataBaseManager.getInstance(
                        QuestionaskActivity.this).explainQuestionType(data);
                Message msg1 = new Message();
                msg1.what = 1;
                msg1.obj = questiontypeinfos;
                handler.sendMessage(msg1);

            } else {

                handler.sendEmptyMessage(0);
            }

        }

    };

    /**
     * Any non-empty reply is treated as success and posts message 2, which clears the form.
     */
    TextBaseParser parsersubmit = new TextBaseParser() {

        public void parsetTextData(String url, String data, String tag,
                                   boolean isNetdata) {

            if (data != null && data.length() != 0) {

                DialogUtil.dismissRoundProcessDialog();
                handler.sendEmptyMessage(2);
            } else {

                handler.sendEmptyMessage(0);
            }

        }

    };

    /**
     * Created during field initialisation on the main thread, so messages from the parsers and
     * from the upload thread are handled on the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:

                    DialogUtil.dismissRoundProcessDialog();
                    ToastUtil.toast(getApplicationContext(),"网络异常");
                    break;

                case 1:
                    DialogUtil.dismissRoundProcessDialog();
                    // If the parsed vector is null, size() throws here. The exception is only
                    // logged and the spinner gets no adapter.
                    try {
                        Vector<QuestiontypeInfo> questiontypeinfos = (Vector<QuestiontypeInfo>) msg.obj;
                        questiontype = new String[questiontypeinfos.size()];
                        for (int i = 0; i < questiontypeinfos.size(); i++) {
                            questiontype[i] = questiontypeinfos.get(i).name;
                        }
                        adapter = new ArrayAdapter<String>(
                                QuestionaskActivity.this,
                                android.R.layout.simple_spinner_item, questiontype);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        Spinnered.setAdapter(adapter);
                        Spinnered.setVisibility(View.VISIBLE);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;

                case 2:
                    DialogUtil.dismissRoundProcessDialog();
                    ToastUtil.toast(getApplicationContext(),"提交成功");
                    // The inputs, the preview and the picture are cleared. sysid keeps its value.
                    edit_title.setText("");
                    edit_content.setText("");
                    img_pic.setImageBitmap(null);
                    picPath = "";
                    break;

                case 3:
                    DialogUtil.dismissRoundProcessDialog();
                    ToastUtil.toast(getApplicationContext(),"图片上传失败，请重新提交！");
                    break;
                case 4:
                    // result is the raw reply from uploadFile. explainUploadImage extracts the
                    // picture value that is sent with the question, and the loading dialog from
                    // submit stays up until parsersubmit replies.
                    String result = (String) msg.obj;
                    String pic=DataBaseManager.getInstance(QuestionaskActivity.this).explainUploadImage(result);
                    DataActionManager.getInstance(QuestionaskActivity.this)
                            .getUpLoadQuestion(parsersubmit, pic, ""+edit_title.getText().toString(),
                                    ""+edit_content.getText().toString(), sysid);
                    break;
                default:
                    break;

            }

            super.handleMessage(msg);
        }

    };

    /**
     * Linear scan by name with no break, so the last matching entry wins. Example: types A(3) and
     * B(5) with "B" selected give sysid 5.
     */
    public void getsysid() {
        if (questiontypeinfos == null) return;
        for (int i = 0; i < questiontypeinfos.size(); i++) {
            if (questiontypeinfos.get(i).name.equals(Spinnered
                    .getSelectedItem().toString())) {
                sysid = questiontypeinfos.get(i).sysid;
            }
        }
    }


    /**
     * Runs on the worker thread and touches no views; results go through the handler. A null or
     * empty result posts message 3.
     */
    public void upload() {
        File file=new File(picPath);
        String result=DataActionManager.getInstance(this).uploadFile(file);

        if (result != null && !result.equals("")) {
            Message msg=new Message();
            msg.what=4;
            msg.obj=result;
            handler.sendMessage(msg);
        }else{
            handler.sendEmptyMessage(3);
        }

    }



    /**
     * A null Intent, as when the picker is cancelled, shows a toast. Request codes other than 1
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        ContentResolver resolver = getContentResolver();
        if (data != null) {

            if (requestCode == 1) {
                try {

                    Uri originalUri = data.getData(); // 获得图片的uri
                    // Reads the whole image stream into memory, then decodes it into myBitmap.
                    mContent = BitmapUtil.readStream(resolver
                            .openInputStream(Uri.parse(originalUri.toString())));
                    myBitmap = BitmapUtil.getPicFromBytes(mContent, null); // 显得到bitmap图片
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // Queries the MediaStore DATA column to turn the content URI into a
                    // file-system path.
                    Cursor cursor = managedQuery(originalUri, proj, null, null,
                            null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    picPath = cursor.getString(column_index);
                    File f = new File(picPath);
                    // The preview and BitmapUtil.save run only when that path exists on disk.
                    if (f.exists()) {
                        // 显示照片
                        img_pic.setImageBitmap(PictureUtil.getSmallBitmap(picPath));
                        BitmapUtil.save(picPath);
                    }
                    // Replaces the path with a fixed directory plus "small01_" and the original
                    // name, whether or not the file existed. Example: IMG_1.jpg becomes
                    // .../small01_IMG_1.jpg, which upload() later sends.
                    picPath = "/mnt/sdcard/Teamtop/small01_" + f.getName(); // 新裁剪后照片的路径

                } catch (Exception e) {

                    System.out.println(e.getMessage());
                }
            }

        } else {
            ToastUtil.toast(getApplicationContext(), "未选择图片");

        }
    }

}
