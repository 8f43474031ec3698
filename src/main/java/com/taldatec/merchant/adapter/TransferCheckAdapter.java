/*
 * Shows transfer settlement records as list rows grouped under date headers. The base adapter
 * inflates each row, builds a holder that caches its views, and then calls bindItem with the row's
 * position.
 */
package com.taldatec.merchant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.merchant.R;
import com.taldatec.merchant.entity.TransferCheckData;

import java.util.List;

public class TransferCheckAdapter extends BaseListAdapter {

	public TransferCheckAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.transfer_check_list_item, null);
	}

	@Override
	public BaseViewHolder initViewHolder(View view) {
		return initHolder(view);
	}

	@Override
	public void bindView(BaseViewHolder viewHolder, int position) {
		bindItem((TransferCheckViewHolder) viewHolder, position);
	}

	public class TransferCheckViewHolder extends BaseViewHolder {
		private TextView headView;

		private TextView timeView;

		private TextView amountView;

		private TextView applyPersonView;

		private ImageView iconView;
	}

	public TransferCheckViewHolder initHolder(View view) {
		TransferCheckViewHolder holder = new TransferCheckViewHolder();
		holder.headView = (TextView) view
				.findViewById(R.id.transfer_checked_list_item_head);
		holder.timeView = (TextView) view
				.findViewById(R.id.transfer_checked_list_item_time);
		holder.amountView = (TextView) view
				.findViewById(R.id.transfer_checked_list_item_amt_value);
		holder.applyPersonView = (TextView) view
				.findViewById(R.id.transfer_checked_list_item_apply_person);
		holder.iconView = (ImageView) view
				.findViewById(R.id.transfer_checked_list_item_icon);
		return holder;
	}

	public void bindItem(TransferCheckViewHolder holder, int position) {
		TransferCheckData.Settl settl = (TransferCheckData.Settl) items.get(position);
		// applyTime must hold two parts separated by a space. A value "D T" splits into D for the
		// header and T for the time view.
		String[] tmpTime = settl.applyTime.split(" ");
		holder.applyPersonView.setText("申请人："+settl.applyName);
		holder.headView.setText(tmpTime[0]);
		holder.timeView.setText(tmpTime[1]);
		// settAmt is shown as given, with no formatting.
		holder.amountView.setText(settl.settAmt);

		// 同一天的记录只在第一条显示日期
		if (position == 0) {
			holder.headView.setVisibility(View.VISIBLE);
		} else {
			String applyTime=((TransferCheckData.Settl) items.get(position - 1)).applyTime;
			String[] previousTime=applyTime.split(" ");
			if(TextUtils.equals(previousTime[0], tmpTime[0])){
				holder.headView.setVisibility(View.GONE);
			}else{
				holder.headView.setVisibility(View.VISIBLE);
			}
		}
	}
}
