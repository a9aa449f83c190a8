/*
 * Shows a list of short messages fetched from a server. onCreate clears the status-bar
 * notification that NotificationReciver posts under the same id and sizes the title bar from the
 * screen. res_Table then downloads and parses the message XML on a background thread and gives
 * CreateAdapter to the list on the UI thread. The adapter and the click listener both read rows
 * from the shared handler field, by position. lztv_msg messaging is started on every resume and
 * stopped when instance state is saved.
 */
package com.zalbedor;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbedor.XmlHandler.msg_xmlHandle;
import com.app.GetURLString;
import com.app.lztv_msg;
import com.zalbedor.model.msg_index;
import com.zalbedor.model.video_list_main;
import com.zalbedor.video.video_category_list;

import java.util.List;

import org.xml.sax.XMLReader;

public class NotificationMsg extends Activity {
    CreateAdapter adapter;
    ListView list;
    /**
     * Holds the parsed messages; res_Table's background thread replaces it, and the adapter and
     * click listener read it on the UI thread.
     */
    msg_xmlHandle handler;
    XMLReader xr;

    ImageButton list_logo = null;
    ImageButton list_back = null;

    GetURLString loadtask = null;

    SharedPreferences.Editor editor;
    /**
     * Preferences file "lztv", opened in onCreate; GetVal and SetVal dereference it, so it must be
     * set before restTopSize runs.
     */
    SharedPreferences sp = null;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Pairs with the start in onResume, so messaging is restarted each time the activity comes
        // back to the front.
        Log.v("onSaveInstanceState", "1111111111111111");
        lztv_msg.stopMsg();
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        lztv_msg.startMsg(this);
        super.onResume();
    }

    /**
     * -1 means the key was never stored, which restTopSize uses to tell a first run from a cached
     * size.
     */
    private int GetVal(String _s) {
        return sp.getInt(_s, -1);
    }

    /**
     * commit writes synchronously, so the value is already saved when the next GetVal reads it.
     */
    private void SetVal(String _s, int _value) {
        editor = sp.edit();
        editor.putInt(_s, _value);
        editor.commit();
    }

    /**
     * Sizes the title bar, the home and back button cells, the logo and the optional category
     * strip from the screen's sides, and wires home and back to finish.
     */
    private void restTopSize(final int _hide, String txt) {

        ImageButton list_back = (ImageButton) findViewById(R.id.list_back);
        ImageButton list_home = (ImageButton) findViewById(R.id.list_home);

        list_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // Swaps so screenWidth is always the shorter side and screenHeight the longer, giving the
        // same sizes in portrait and landscape.
        if (screenHeight < screenWidth) {
            int _temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = _temp;
        }

        int _height, _category_height;

        // The first call stores 1/12 of the long side and later calls reuse it even if the display
        // changes: a long side of 800 gives a bar height of 66.
        if (GetVal("topSize") == -1) {
            _height = (screenHeight / 12);
            SetVal("topSize", _height);
        } else
            _height = GetVal("topSize");

        // Same caching for the category strip: a long side of 800 gives 40.
        if (GetVal("categoryHeightSize") == -1) {
            _category_height = (screenHeight / 20);
            SetVal("categoryHeightSize", _category_height);
        } else
            _category_height = GetVal("categoryHeightSize");

        int _r;

        // _r is 90% of the bar height and is the width of each side button cell; a height of 66
        // gives 59.
        _r = _height * 9 / 10;

        LinearLayout.LayoutParams params;
        LinearLayout _list_logo_LinearLayout = (LinearLayout) findViewById(R.id.list_logo_LinearLayout);
        LinearLayout categoryLinearLayout = (LinearLayout) findViewById(R.id.categoryLinearLayout);

        // findViewById returns null when the layout has no category strip, and then this block is
        // skipped.
        if (categoryLinearLayout != null) {
            categoryLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, _category_height));

            TextView categoryString = (TextView) findViewById(R.id.categoryString);
            Log.v("_category_height / 2", String.format("%d", _category_height / 2));

            // Text size grows by 5 per 320 pixels of the short side and is floored at 18: a
            // 480-wide screen gives 7, which is raised to 18, and the floor is passed only from
            // about 1152.
            int rate = (int) (5 * screenWidth / (320.0f));

            if (rate < 18)
                rate = 18;

            categoryString.setTextSize(rate);

            // Two-character titles get a full-width space between their characters; longer ones,
            // such as the title onCreate passes, are shown as given.
            if (txt.length() == 2)
                txt = txt.substring(0, 1) + "　" + txt.substring(1, 2);

            categoryString.setText(txt);
        }

        // The logo cell takes the width left after the two side cells: 480 - 59 - 59 = 362.
        params = new LinearLayout.LayoutParams(screenWidth - _r - _r, LinearLayout.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        _list_logo_LinearLayout.setLayoutParams(params);

        ImageButton _list_logo_ImageButton = (ImageButton) findViewById(R.id.list_logo_ImageButton);
        // The logo button is narrower by two more _r and keeps a 5:1 shape: 480 - 236 = 244 wide
        // and 48 high.
        int _val = screenWidth - _r * 4;

        params = new LinearLayout.LayoutParams(_val, _val / 5);

        _list_logo_ImageButton.setLayoutParams(params);

        LinearLayout _list_home_LinearLayout = (LinearLayout) findViewById(R.id.list_home_LinearLayout);
        // The home and back cells share this one params object, each _r wide and full height.
        params = new LinearLayout.LayoutParams(_r, LinearLayout.LayoutParams.FILL_PARENT);

        _list_home_LinearLayout.setLayoutParams(params);

        LinearLayout _list_back_LinearLayout = (LinearLayout) findViewById(R.id.list_back_LinearLayout);

        _list_back_LinearLayout.setLayoutParams(params);

        int _top_bg_height_1 = _height * 9 / 10;

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, _height);
        LinearLayout list_top_bg_LinearLayout = (LinearLayout) findViewById(R.id.list_top_bg_LinearLayout);
        list_top_bg_LinearLayout.setLayoutParams(params);

        // The back and home buttons are squares with a side of _r, the same 90% of the bar height.
        list_back.setLayoutParams(new LinearLayout.LayoutParams(_top_bg_height_1, _top_bg_height_1));

        list_home.setLayoutParams(new LinearLayout.LayoutParams(_top_bg_height_1, _top_bg_height_1));

        // onCreate later sets another finish listener on the same back button, which replaces this
        // one with the same behaviour.
        list_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_msg_main);

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        // Cancels the notification posted by NotificationReciver under this same id, so opening
        // the list clears the alert.
        mNotificationManager.cancel(20120129);

        // Must come before restTopSize, which reads and writes cached sizes through sp.
        sp = getSharedPreferences("lztv", Context.MODE_PRIVATE);

        restTopSize(1, "短消息");

        ImageButton list_back = (ImageButton) findViewById(R.id.list_back);

        list_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });

        // Must exist before res_Table starts its thread, which downloads through it.
        loadtask = new GetURLString();

        list = (ListView) findViewById(R.id.msg_list);
        list.setOnItemClickListener(listItemClickListener);

        list_logo = (ImageButton) findViewById(R.id.list_logo);

        res_Table();

    }

    /**
     * Opens video_category_list with the given viewID and an empty search string, and finishes
     * this activity so it does not stay on the back stack.
     */
    public void res_windows(int _val) {
        Intent it = new Intent();
        it.setClass(this, video_category_list.class);
        Bundle bundle = new Bundle();
        bundle.putString("xml", "load");
        bundle.putInt("viewID", _val);
        bundle.putString("searchString", "");
        it.putExtras(bundle);
        startActivity(it);
        super.finish();
    }

    /**
     * pos indexes handler.msg directly, matching the adapter's row order; rows with an empty url
     * do nothing.
     */
    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            Log.v("xiaoxiaURL", handler.msg.get(pos).url);
            if (!handler.msg.get(pos).url.equals("")) {
                Uri uri = Uri.parse(handler.msg.get(pos).url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            }
        }
    };

    public void res_Table() {
        // 网络请求不能在主线程：在后台取得，再回主线程设置列表
        new Thread(new Runnable() {
            public void run() {
                try {
                    // handler is replaced before parsing; if the download or parse throws, the
                    // exception is only logged and the list is still built from this new handler.
                    handler = new msg_xmlHandle();

                    handler.readXML(loadtask.GetSource("http://m.news-portal.example/inc/app/Get_Msg.aspx?rn=news-portal.example", 0, ""));
                    Log.v("GetSource", "end");

                } catch (Exception e) {
                    Log.v("IDIDIDIDIIDIDIDDI", e.toString());
                }

                // Runs after the fetch attempt ends, whether or not it succeeded, because views
                // may only be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        adapter = new CreateAdapter(NotificationMsg.this);
                        list.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads every row from the outer handler.msg on each call, so counts and rows follow whatever
     * list handler holds when the ListView asks.
     */
    public class CreateAdapter extends BaseAdapter {
        private Context mcontext = null;
        List<video_list_main> media = null;
        private LayoutInflater inflater;

        public CreateAdapter(Context _context) {
            mcontext = _context;
            inflater = LayoutInflater.from(mcontext);
        }

        public int getCount() {
            return handler.msg.size();

        }

        public msg_index getItem(int arg0) {
            return handler.msg.get(arg0);
        }

        /**
         * Always 0; the click listener works from the position instead of the id.
         */
        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated once and then recycled; the ViewHolder kept in the tag avoids
            // repeating the four findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.msg_mainlist, null);

                holder = new ViewHolder();
                holder.subject = (TextView) convertView.findViewById(R.id.title);
                holder.msg = (TextView) convertView.findViewById(R.id.msg);
                holder.from = (TextView) convertView.findViewById(R.id.from);
                holder.dateandtime = (TextView) convertView.findViewById(R.id.dateandtime);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.subject.setText(handler.msg.get(position).title);
            holder.msg.setText(handler.msg.get(position).msg);
            holder.dateandtime.setText(handler.msg.get(position).dateandtime);
            holder.from.setText("来源：" + handler.msg.get(position).from);

            // The row view's id is set to the message id.
            convertView.setId(handler.msg.get(position).id);

            return convertView;
        }

        public class ViewHolder {
            TextView subject;
            TextView msg;
            TextView from;
            TextView dateandtime;
        }
    }

}
