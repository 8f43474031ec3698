/*
 * List adapter for notices that shows each notice's title next to its month and day. Rows come
 * from BaseListAdapter's getView, which calls createItemView, initViewHolder and bindView in turn;
 * the last two hand off to buildViewHolder and bindNotice, where the date comes from
 * DateUtil.parseMonthDay.
 */
package com.taldatec.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.merchant.R;
import com.taldatec.merchant.entity.NoticeListData;
import com.taldatec.merchant.utils.DateUtil;

import java.util.List;

public class NoticeAdapter extends BaseListAdapter<NoticeListData.Notice, NoticeAdapter.NoticeViewHolder> {

    public NoticeAdapter(Context context, List<NoticeListData.Notice> notices) {
        super(context, notices);
    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.notice_item_layout, null);
    }

    /**
     * Looks up each child view once per created row; getView stores the holder as the row's tag,
     * so later binds skip these lookups.
     */
    public NoticeViewHolder buildViewHolder(View itemView) {
        NoticeViewHolder holder = new NoticeViewHolder();

        holder.month = (TextView) itemView.findViewById(R.id.notice_item_layout_month);
        holder.day = (TextView) itemView.findViewById(R.id.notice_item_layout_day);
        holder.title = (TextView) itemView.findViewById(R.id.notice_item_layout_title);
        holder.readIcon = (ImageView) itemView.findViewById(R.id.notice_item_layout_read);
        return holder;
    }

    @Override
    public void bindView(NoticeViewHolder holder, int position) {
        bindNotice(holder, position);
    }

    /**
     * Reads the notice at position from items; position must lie within getCount.
     */
    public void bindNotice(NoticeViewHolder holder, int position) {
        NoticeListData.Notice notice = items.get(position);
        // parseMonthDay yields the month, then the day. For example, {3, 15} shows "3月" and "15".
        // When it returns null, the date fields are cleared, since a recycled row still holds
        // another notice's date.
        int[] time = DateUtil.parseMonthDay(notice.addTime);
        if (time != null) {
            holder.month.setText(time[0] + "月");
            holder.day.setText(time[1] + "");
        } else {
            holder.month.setText("");
            holder.day.setText("");
        }
        // The title is set on every bind, whatever the outcome for the date.
        holder.title.setText(notice.title);
    }

    @Override
    public NoticeViewHolder initViewHolder(View itemView) {
        return buildViewHolder(itemView);
    }

    public static class NoticeViewHolder extends BaseViewHolder {
        private TextView month;
        private TextView day;
        private TextView title;
        private ImageView readIcon;
    }
}
