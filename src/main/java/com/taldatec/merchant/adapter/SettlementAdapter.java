/*
 * List adapter for settlement records: each row shows the amount, the apply time, the status name
 * and a label chosen by the settleType given at construction. Rows go through BaseListAdapter's
 * inflate, hold and bind steps via buildViewHolder and bindSettlement.
 */
package com.taldatec.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.merchant.R;
import com.taldatec.merchant.entity.SettlementData;

import java.util.List;

public class SettlementAdapter extends BaseListAdapter<SettlementData.Settlement, SettlementAdapter.SettlementViewHolder> {

    /**
     * Fixed for the adapter's lifetime, so every row gets the same label.
     */
    private int settleType;

    public SettlementAdapter(Context context, List<SettlementData.Settlement> settlements, int settleType) {
        super(context, settlements);
        this.settleType = settleType;
    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_settle_content, null);
    }

    public SettlementViewHolder buildViewHolder(View itemView) {
        SettlementViewHolder holder = new SettlementViewHolder();
        holder.icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        holder.cash = (TextView) itemView.findViewById(R.id.tv_cash);
        holder.cashDesc = (TextView) itemView.findViewById(R.id.tv_cash_desc);
        holder.data = (TextView) itemView.findViewById(R.id.tv_data);
        holder.result = (TextView) itemView.findViewById(R.id.tv_result);
        return holder;
    }

    @Override
    public void bindView(SettlementViewHolder holder, int position) {
        bindSettlement(holder, position);
    }

    public void bindSettlement(SettlementViewHolder holder, int position) {
        holder.cash.setText(items.get(position).settAmt);
        holder.data.setText(items.get(position).applyTime);
        // 0 shows "结算", 1 shows "转账" and 2 shows "提现"; any other value leaves the label as the
        // layout or an earlier bind left it. The second test is a separate if, but the values
        // cannot overlap, so at most one label is set.
        if (settleType == 0) {
            holder.cashDesc.setText("结算");
        }
        if (settleType == 1) {
            holder.cashDesc.setText("转账");
        }else if (settleType == 2) {
            holder.cashDesc.setText("提现");
        }
        holder.result.setText(items.get(position).statusName);
    }

    @Override
    public SettlementViewHolder initViewHolder(View itemView) {
        return buildViewHolder(itemView);
    }

    class SettlementViewHolder extends BaseViewHolder {
        ImageView icon;
        TextView cash;
        TextView cashDesc;
        TextView data;
        TextView result;

    }
}
