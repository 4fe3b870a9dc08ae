/*
 * Shows a paged list of wallet trade records. onCreate reads merchantId, memberUserId and token
 * from the launching intent, sets up the pull-to-refresh list and runs the first query.
 * querryTradeData builds a request URL and posts it: a refresh (type 1) replaces dataList, and a
 * load-more (type 2) appends to it. The nextBtnClickable flag from BaseActivity is a busy flag,
 * cleared before posting and set again by both callbacks. Every path posts to myHandler, which
 * stops the matching pull indicator and switches between the list and the empty view.
 */
package com.ixtefen.plugin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtefen.plugin.callback.RequestCallback;
import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.model.WalletTradeRecordModel;
import com.ixtefen.plugin.model.WalletTradeRecordResultDetails;
import com.ixtefen.plugin.utils.ActivityCollector;
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.utils.ImageLoadCallback;
import com.ixtefen.plugin.utils.ImageLoader;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;
import com.ixtefen.plugin.views.PullXListView;
import com.ixtefen.plugin.views.UcfTitleView;

import java.util.ArrayList;
import java.util.List;

public class WXWalletTradeRecordActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, PullXListView.IXListViewListener {
    // data
    @SuppressWarnings("WeakerAccess")
    List<WalletTradeRecordResultDetails> dataList = new ArrayList<>();
    @SuppressWarnings("WeakerAccess")
    ListAdapter adapter;
    @SuppressWarnings("WeakerAccess")
    Intent intent;
    @SuppressWarnings("WeakerAccess")
    int pageSize = 10;

    /**
     * Request parameters taken from the intent in onCreate and copied into every query URL.
     */
    String merchantId;
    String memberUserId;
    String token;

    // views
    UcfTitleView titleView;
    TextView titleTextView;
    LinearLayout emptyLayout;
    TextView noRecordText;
    PullXListView pullListView;

    /**
     * Set to dataList.size() after each response that carries records; onLoadMore passes it as the
     * start argument.
     */
    int listSize = 0;
    /**
     * Message codes tell myHandler which pull indicator to stop. They are sent on success, on
     * failure and when a request is skipped, so the indicator never stays spinning.
     */
    private static final int LOADMORE_SUCCESS = 1;
    private static final int REFRESH_SUCCESS = 2;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(ResourceUtils.getLayoutId(this, "qb_wx_wallet_trade_record_activity"));
        ActivityCollector.getInstance().addActivity(this); // 加入回收器
        // Opens the busy flag so the first querryTradeData call below is not skipped.
        setNextBtnClickable(true);
        // 获取传递的值
        intent = getIntent();
        merchantId = intent.getStringExtra("merchantId");
        memberUserId = intent.getStringExtra("memberUserId");
        token = getIntent().getStringExtra("token");
        // An empty token makes the URL carry "token=" instead of the text "null" that
        // StringBuffer.append writes for a null String.
        if (WalletUtils.isNullOrEmpty(token)) {
            token = "";
        }

        // 标题栏
        titleView = (UcfTitleView) findViewById(ResourceUtils.getIdId(this, "title"));
        titleView.findViewById(ResourceUtils.getIdId(this, "arrow")).setVisibility(View.GONE);
        titleView.setLeftButtonVisible(true);
        titleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnPressed();
            }
        });
        titleTextView = (TextView) titleView.findViewById(ResourceUtils.getIdId(this, "title_text"));
        titleView.setTitle(ResourceUtils.getString(this, "qb_wallet_trade_record"));
        // 空页面
        emptyLayout = (LinearLayout) findViewById(ResourceUtils.getIdId(this, "empty_record"));
        // Stays hidden until the first response; resetNoDateView decides visibility afterwards.
        emptyLayout.setVisibility(View.GONE);
        noRecordText = (TextView) findViewById(ResourceUtils.getIdId(context, "norecord"));
        // 列表
        pullListView = (PullXListView) findViewById(ResourceUtils.getIdId(this, "pullListView"));
        adapter = new ListAdapter();
        pullListView.setAdapter(adapter);
        pullListView.setPullLoadEnable(true);
        pullListView.setPullRefreshEnable(true);
        pullListView.setXListViewListener(this);
        pullListView.setOnItemClickListener(this);
        // dataList is still empty here, so the first load is a refresh that starts from 0.
        listSize = dataList.size();
        querryTradeData(listSize, 1);
    }

    /**
     * type 1 means refresh and type 2 means load more; any other type posts a request but sends no
     * handler message from the callbacks.
     */
    @SuppressWarnings("WeakerAccess")
    public void querryTradeData(int start, final int type) {
        if (!getNextBtnClickable()) {
            // Another request is running: stop this pull's indicator at once.
            myHandler.sendEmptyMessage(type == 1 ? REFRESH_SUCCESS : LOADMORE_SUCCESS);
            return;
        }
        // Sets the busy flag before building the request; only onModel or onFailure clears it, so
        // overlapping pulls take the early return above.
        setNextBtnClickable(false);
        StringBuffer params = new StringBuffer();
        params.append(Constants.getCurrUrl()).append("/wallet/querySelfBatchTradeRecord").append("?");
        params.append("merchantId=").append(merchantId);
        params.append("&memberUserId=").append(memberUserId);
        params.append("&token=").append(token);
        // Load-more pages by cursor. With ten rows loaded, the merchantNo of dataList.get(9) is
        // sent. With no rows, no cursor is added and the request looks the same as a refresh.
        if (type == 2 && dataList.size() > 0) {
            params.append("&merchantNo=").append(dataList.get(dataList.size() - 1).merchantNo);
        }

        // The model class passed last is what onModel receives, which is why the cast below to
        // WalletTradeRecordModel holds.
        postWithoutLoading(params.toString(), true, new RequestCallback() {
            @Override
            public <T> void onModel(T result) {
                // Clearing happens only when the response arrives, so old rows stay on screen
                // while a refresh is in flight.
                if (type == 1) {
                    dataList.clear();
                }
                setNextBtnClickable(true);
                WalletTradeRecordModel model = (WalletTradeRecordModel) result;
                // A null model or null result list adds nothing. After a refresh this leaves
                // dataList empty, and the handler then shows the empty view.
                if (model != null && model.mobileQuerySelfTradeRecordResults != null) {
                    dataList.addAll(model.mobileQuerySelfTradeRecordResults);
                    listSize = dataList.size();
                }
                // Called even when nothing was added, so rows removed by a refresh disappear.
                adapter.notifyDataSetChanged();
                if (type == 1) {
                    myHandler.sendEmptyMessage(REFRESH_SUCCESS);

                } else if (type == 2) {
                    myHandler.sendEmptyMessage(LOADMORE_SUCCESS);
                }
                closeProgressDialog();
            }

            @Override
            public void onFailure(BaseModel model) {
                // A failure leaves dataList untouched, so a failed refresh keeps the previous
                // rows.
                if (type == 1) {
                    myHandler.sendEmptyMessage(REFRESH_SUCCESS);
                } else if (type == 2) {
                    myHandler.sendEmptyMessage(LOADMORE_SUCCESS);
                }
                setNextBtnClickable(true);
                closeProgressDialog();
            }
        }, WalletTradeRecordModel.class);
    }

    @SuppressWarnings("WeakerAccess")
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOADMORE_SUCCESS:
                    pullListView.stopLoadMore();
                    break;
                case REFRESH_SUCCESS:
                    pullListView.stopRefresh();
                    break;
            }
            // Runs for every message, including the skipped-request path, so the empty view is
            // re-evaluated after each pull.
            resetNoDateView();
        }
    };

    @SuppressWarnings("WeakerAccess")
    public void resetNoDateView() {
        // 判断数据是否有值
        if (dataList.size() > 0) {
            pullListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            pullListView.setVisibility(View.GONE);
            noRecordText.setText(ResourceUtils.getString(this, "qb_wxb_no_in_record"));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        backBtnPressed();
    }

    /**
     * Shared by the title bar's left button and the system back key; both just finish this screen.
     */
    final void backBtnPressed() {
        finish();
    }

    @Override
    public void onRefresh() {
        // A refresh always starts over from offset 0 and replaces the list.
        querryTradeData(0, 1);
    }

    @Override
    public void onLoadMore() {
        // Load more appends after the current rows; the cursor itself comes from the last record's
        // merchantNo.
        querryTradeData(listSize, 2);
    }

    @SuppressWarnings("WeakerAccess")
    class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListAdapter() {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // getItem and getItemId carry no data; onItemClick indexes dataList itself.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            final BodyViewHolder holder;
            // A row shows its month header unless the row above falls in the same month.
            boolean isFirst = true;
            if (convertView == null) {
                convertView = mInflater.inflate(ResourceUtils.getLayoutId(context, "qb_wx_wallet_trade_record_list_item"), null);
                holder = new BodyViewHolder();
                holder.titleLayout = (LinearLayout) convertView.findViewById(ResourceUtils.getIdId(context, "title_layout"));
                holder.monthText = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "month"));
                holder.operateText = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "operate"));
                holder.countText = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "count"));
                holder.timeText = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "time"));
                holder.stateText = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "state"));
                holder.iconImage = (ImageView) convertView.findViewById(ResourceUtils.getIdId(context, "iv_trade_type"));
                holder.lineView = convertView.findViewById(ResourceUtils.getIdId(context, "line"));
                convertView.setTag(holder);
            } else {
                holder = (BodyViewHolder) convertView.getTag();
            }

            WalletTradeRecordResultDetails trade = dataList.get(position);
            String operFlag = trade.appName;
            String finishTime = trade.finishTime;
            String count = trade.totalMoney;
            String state = trade.orderStatus;
            if (WalletUtils.isNullOrEmpty(operFlag)) {
                operFlag = "";
            }
            holder.operateText.setText(operFlag);
            // 加载并设置图标；复用的行先清掉上一条的图标，晚到的图片只给仍是它的行
            holder.iconImage.setImageDrawable(null);
            holder.iconImage.setTag(trade.appIconUrl);
            if (!WalletUtils.isNullOrEmpty(trade.appIconUrl)) {
                // Bitmaps load asynchronously and may arrive after this row view has been recycled
                // for another record.
                ImageLoader.getInstance(context).load(trade.appIconUrl, new ImageLoadCallback() {
                    @Override
                    public void loadImage(ImageView image, Bitmap result) {
                        // Example: a view first bound to record A is rebound to B, and its tag
                        // becomes B's URL. When A's bitmap arrives, equals fails and it is
                        // dropped.
                        if (result != null && trade.appIconUrl.equals(image.getTag())) {
                            holder.iconImage.setImageBitmap(result);
                        }
                    }
                }, holder.iconImage);
            }
            if (WalletUtils.isNullOrEmpty(finishTime)) {
                finishTime = "";
            }
            // Takes the yyyy-MM prefix of a time such as "yyyy-MM-dd hh:mm". Shorter strings are
            // used whole, so an empty time gives "".
            String month = finishTime.length() >= 7 ? finishTime.substring(0, 7) : finishTime;
            if (position > 0) {
                String finishTime1 = dataList.get(position - 1).finishTime;
                // Grouping only compares times longer than 8 characters. A row whose own time or
                // the previous row's time is shorter always gets its own header.
                if (finishTime1 != null && finishTime1.length() > 8 && finishTime.length() > 8) {
                    String month1 = finishTime1.substring(0, 7);
                    if (month1.equals(month)) {
                        isFirst = false;
                    }
                }
            }
            if (isFirst) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                // Turns "yyyy-MM" into "yyyy年MM月". An empty month shows just "月".
                holder.monthText.setText(month.replace("-", "年") + "月");
            } else {
                holder.titleLayout.setVisibility(View.GONE);
            }

            // The divider shows only when the next row is in the same month, so the last row of
            // each month group has none.
            boolean isReduction = false;
            if (position < dataList.size() - 1) {
                String finishTime2 = dataList.get(position + 1).finishTime;
                if (finishTime2 != null && finishTime2.length() > 8 && finishTime.length() > 8) {
                    String month2 = finishTime2.substring(0, 7);
                    if (month2.equals(month)) {
                        isReduction = true;
                    }
                }
            }
            if (isReduction) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row height the same whether or not the
                // divider shows.
                holder.lineView.setVisibility(View.INVISIBLE);
            }
            holder.timeText.setText(WalletUtils.formatDateTime(finishTime));
            if (WalletUtils.isNullOrEmpty(count)) {
                count = "";
            }
            // The currency suffix is always added, so a missing amount shows just "元".
            holder.countText.setText(count + "元");
            if (WalletUtils.isNullOrEmpty(state)) {
                state = "";
            }
            // Status codes "00" to "04" map to succeeded, failed, processing, not paid and closed
            // strings. Any other code is shown as its raw text.
            String statuString = state;
            if ("00".equals(state)) {
                statuString = ResourceUtils.getString(context, "qb_wallet_state_succeed");

            } else if ("01".equals(state)) {
                statuString = ResourceUtils.getString(context, "qb_wallet_state_failed");

            } else if ("02".equals(state)) {
                statuString = ResourceUtils.getString(context, "qb_wallet_state_processing");

            } else if ("03".equals(state)) {
                statuString = ResourceUtils.getString(context, "qb_wallet_state_not_pay");

            } else if ("04".equals(state)) {
                statuString = ResourceUtils.getString(context, "qb_wallet_state_closed");

            }
            holder.stateText.setText(statuString);
            return convertView;
        }

        /**
         * Cached child views, stored as the row's tag so recycled rows skip findViewById.
         */
        class BodyViewHolder {
            LinearLayout titleLayout;
            TextView monthText;
            TextView operateText;
            TextView countText;
            TextView timeText;
            TextView stateText;
            ImageView iconImage;
            View lineView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is shifted down by one before indexing dataList. Clicks whose
        // shifted index is below 0 or past the last row are ignored.
        if (position - 1 < 0 || position - 1 > dataList.size() - 1)
            return;
        Intent intent = new Intent(this, WXWalletTradeDetailActivity.class);
        // The whole record is passed as the "data" extra, so WalletTradeRecordResultDetails must
        // be Serializable or Parcelable for this putExtra to compile.
        intent.putExtra("data", dataList.get(position - 1));
        startActivity(intent);
    }
}
