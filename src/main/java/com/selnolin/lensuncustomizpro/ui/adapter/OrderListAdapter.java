/*
 * Drives the order list as a plain RecyclerView adapter: it inflates item_order_list, fills each
 * row from an order entry and shows action buttons according to the order's business status. Rows
 * reuse ViewHolders, so onBindViewHolder resets the background, button art and visibility before
 * it applies the current entry. Taps on the QR icon, the row and the action buttons go, with the
 * row position, to one OnViewClicklistener set by the host. setData replaces the list and addData
 * appends to it, and both then ask for a full refresh.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.OrderListBean;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {

    private Activity mContext;
    /**
     * Held by reference: the constructor and setData store the caller's list, and addData appends
     * into whichever list is current, so the caller's list grows too. It must be non-null, since
     * getItemCount calls size() on it.
     */
    public List<OrderListBean.DataDTO.ListDTO> mEntityList=new ArrayList<OrderListBean.DataDTO.ListDTO>();
/**
 * Optional; every click handler checks it for null, so taps do nothing until it is set.
 */
public OnViewClicklistener onViewClicklistener;

    public void setOnViewClicklistener(OnViewClicklistener onViewClicklistener) {
        this.onViewClicklistener = onViewClicklistener;
    }
    public void setData(List<OrderListBean.DataDTO.ListDTO> mEntityList) {
        this.mEntityList = mEntityList;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place, so 10 shown orders plus a page of 10 gives 20 rows,
     * and then all rows are redrawn.
     */
    public void addData(List<OrderListBean.DataDTO.ListDTO> mEntityList) {
        this.mEntityList.addAll(mEntityList);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself, not a copy, and sends no notification; the activity is used to
     * inflate rows and to read resources.
     */
    public OrderListAdapter(Activity context, List<OrderListBean.DataDTO.ListDTO>  mEntityList) {
        this.mContext = context;
        this.mEntityList = mEntityList;
    }

    @Override
    public OrderListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderListAdapter.ViewHolder holder, final int position) {
        OrderListBean.DataDTO.ListDTO bean = mEntityList.get(position);
        // Status 0 gives a white row and anniu24 buttons, and any other value gives the background
        // colour and anniu30. Both branches set a value, so recycled rows never keep a previous
        // entry's look.
        if (bean.status==0) {
            holder.llItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }else {
            holder.llItem.setBackgroundColor(mContext.getResources().getColor(R.color.background));
        }
        if (bean.status==0) {
            holder.tvCut.setBackgroundResource(R.mipmap.anniu24);
            holder.tvCompleted.setBackgroundResource(R.mipmap.anniu24);
            holder.tvPrint.setBackgroundResource(R.mipmap.anniu24);
            holder.tvContactBuye.setBackgroundResource(R.mipmap.anniu24);
        }else {
            holder.tvCut.setBackgroundResource(R.mipmap.anniu30);
            holder.tvCompleted.setBackgroundResource(R.mipmap.anniu30);
            holder.tvPrint.setBackgroundResource(R.mipmap.anniu30);
            holder.tvContactBuye.setBackgroundResource(R.mipmap.anniu30);
        }
        // The order number gets one leading space; the model, drawing and pattern lines likewise
        // put their localized label and a space before the value.
        holder.tvOrderNo.setText(" "+bean.order_no);
        holder.tvDeviceModel.setText(mContext.getResources().getString(R.string.b_orders_model)+" "+bean.cname);
        holder.tvTemplate.setText(mContext.getResources().getString(R.string.b_orders_drawing)+" "+bean.fname);
        // TextUtils.isEmpty treats null and "" alike, so an order without a pattern name shows the
        // pattern label, a space and the local-images string.
        if (!TextUtils.isEmpty(bean.gname)) {
            holder.tvPattern.setText(mContext.getResources().getString(R.string.b_orders_pattern)+" "+bean.gname);
        }else {
            holder.tvPattern.setText(mContext.getResources().getString(R.string.b_orders_pattern)+" "+mContext.getResources().getString(R.string.b_local_images));
        }
        // The product image is loaded through GlideUtil into the rounded image view.
        GlideUtil.loadImageView(mContext, bean.product_img, holder.imgOrder);
        holder.timeAppointment.setText(bean.order_time);
        //默认都隐藏的控件
        holder.llScheduleAppointment.setVisibility(View.GONE);
        holder.tvContactBuye.setVisibility(View.GONE);
        holder.tvPrint.setVisibility(View.GONE);
        holder.tvCut.setVisibility(View.GONE);
        holder.tvCompleted.setVisibility(View.GONE);
        //1：验光师接单2：制作中3.已完结
        switch (bean.order_business_status){
            case 1:
                holder.tvOrderStatus.setText(mContext.getResources().getString(R.string.b_orders_receiving));
                holder.tvContactBuye.setVisibility(View.VISIBLE);
                holder.llScheduleAppointment.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.tvOrderStatus.setText(mContext.getResources().getString(R.string.b_orders_cut));
                holder.tvCut.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.tvOrderStatus.setText(mContext.getResources().getString(R.string.b_orders_completed));
                break;
            default:break;
        }
        // Reads the same entry again through position, so this is the create time of bean.
        holder.tvCreateTime.setText(mEntityList.get(position).create_time);

        //点击事件
        holder.ivQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onViewClicklistener!=null){
                    onViewClicklistener.qrcodeClick(position);
                }
            }
        });
        holder.tvPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onViewClicklistener!=null){
                    onViewClicklistener.printClick(position);
                }

            }
        });
        holder.tvContactBuye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onViewClicklistener!=null){
                    onViewClicklistener.contactBuyerClick(position);
                }

            }
        });
        // Each listener captures the position from this bind and is replaced on the next bind, so
        // a recycled holder reports the item it currently shows. Child views that take their own
        // clicks do not reach this whole-row handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onViewClicklistener!=null){
                    onViewClicklistener.itemClick(position);
                }

            }
        });

        holder.tvCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onViewClicklistener!=null){
                    onViewClicklistener.cutClick(position);
                }

            }
        });
        holder.tvCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onViewClicklistener!=null){
                    onViewClicklistener.finishedClick(position);
                }

            }
        });
    }

    /**
     * Host callbacks, one for each tappable target: the row, the QR icon and the print, cut,
     * finished and contact-buyer buttons. Each receives the adapter position from the row's last
     * bind.
     */
    public interface OnViewClicklistener{
        void itemClick(int position);
        void qrcodeClick(int position);
        void printClick(int position);
        void cutClick(int position);
        void finishedClick(int position);
        void contactBuyerClick(int position);

    }
    @Override
    public int getItemCount() {
        // The row count follows the current list, so setData and addData change it right away,
        // before the notify redraws the rows.
        return mEntityList.size();
    }

    /**
     * Looks up each child view once when the row is inflated, so that binds only set values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout left, llOrderContext;
        private LinearLayout llItem;
        private ImageView tvOrderDelete;
        private TextView tvOrderNoText;//待处理订单
        private TextView tvOrderNo;//订单编号啊的内容
        private ImageView ivQr;//二维码
        private TextView tvOrderStatus;//订单状态
        private RoundedImageView imgOrder;//商品图片
        private TextView tvDeviceModel;//设备型号
        private TextView tvTemplate;//模板
        private TextView tvPattern;//图案
        private TextView tvCreateTime;//创建时间
        private LinearLayout llScheduleAppointment;//约佩戴
        private TextView timeAppointment;//预定的时间内容
        private TextView tvContactBuye;//联系买家
        private TextView tvPrint;//打印
        private TextView tvCut;//打磨
        private TextView tvCompleted;//完成


        public ViewHolder(View itemView) {
            super(itemView);
            llItem = itemView.findViewById(R.id.ll_item);
            tvOrderNoText = itemView.findViewById(R.id.tv_order_no_text);
            tvOrderNo = itemView.findViewById(R.id.tv_order_no);
            ivQr = itemView.findViewById(R.id.iv_qr);
            tvOrderStatus = itemView.findViewById(R.id.tv_order_status);
            imgOrder = itemView.findViewById(R.id.img_order);
            llOrderContext = itemView.findViewById(R.id.ll_order_context);
            tvDeviceModel = itemView.findViewById(R.id.tv_device_model);
            tvTemplate = itemView.findViewById(R.id.tv_template);
            tvPattern = itemView.findViewById(R.id.tv_pattern);
            timeAppointment = itemView.findViewById(R.id.time_appointment);
            left = itemView.findViewById(R.id.left);
            tvCreateTime = itemView.findViewById(R.id.tv_create_time);
            tvCut = itemView.findViewById(R.id.tv_cut);
            tvCompleted = itemView.findViewById(R.id.tv_completed);
            tvPrint = itemView.findViewById(R.id.tv_print);
            tvContactBuye = itemView.findViewById(R.id.tv_contact_buye);
            llScheduleAppointment = itemView.findViewById(R.id.ll_schedule_appointment);

        }
    }
}
