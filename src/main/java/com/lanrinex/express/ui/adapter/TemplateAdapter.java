/*
 * Binds a list of Template objects into RecyclerView rows. Each row shows the template rendered
 * from HTML, a character count out of 70, and three action views. setData hands in the list, which
 * every bind reads by position. All three action views report to the single AdapterItemListener
 * set by setOnItemClickListener, which tells them apart by the clicked view's resource id. Neither
 * setter refreshes the list, so callers must set both before rows are bound and notify the adapter
 * themselves.
 */
package com.lanrinex.express.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrinex.express.R;
import com.lanrinex.express.model.entity.Template;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Template> templates;

    private AdapterItemListener<Template> onItemClickListener;

    /**
     * Only the reference is stored, so the RecyclerView keeps the old rows until the caller calls
     * a notify method. Later changes made to this same list show up on the next bind.
     */
    public void setData(List<Template> templates) {
        this.templates = templates;
    }

    public List<Template> getData() {
        return templates;
    }

    public void setOnItemClickListener(AdapterItemListener<Template> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout parameters in item_template are dropped and
        // the row gets default parameters from the layout manager.
        return new TemplateViewHolder(View.inflate(parent.getContext(), R.layout.item_template, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Template template = templates.get(position);
        TemplateViewHolder templateViewHolder = (TemplateViewHolder) holder;
        templateViewHolder.templateContant.setText(Html.fromHtml(template.formatHtml()));
        // The count is taken from the plain formatted text, not the HTML. A template formatting to
        // 45 characters shows "45/70", and values above 70 are shown as they are.
        templateViewHolder.templateLength.setText(String.format("%s/70", template.format().length()));
        // Click handlers are attached only when a listener exists at bind time, so a listener set
        // later reaches only rows bound after that.
        if (onItemClickListener != null) {
            templateViewHolder.templateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time so it follows moves, and it is
                    // RecyclerView.NO_POSITION while the row is being removed. The id passed as
                    // the third argument is what separates edit, choose and delete.
                    onItemClickListener.onItemClickListener(template, holder.getAdapterPosition(), R.id.template_edit_tv);
                }
            });
            templateViewHolder.templateChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClickListener(template, holder.getAdapterPosition(), R.id.template_choose_tv);
                }
            });
            templateViewHolder.templateDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClickListener(template, holder.getAdapterPosition(), R.id.template_del_tv);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return templates != null ? templates.size() : 0;
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {

        private TextView templateContant;
        private TextView templateLength;
        private View templateEdit;
        private View templateChoose;
        private View templateDel;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            templateContant = itemView.findViewById(R.id.template_content_tv);
            templateLength = itemView.findViewById(R.id.template_length_tv);
            templateEdit = itemView.findViewById(R.id.template_edit_tv);
            templateChoose = itemView.findViewById(R.id.template_choose_tv);
            templateDel = itemView.findViewById(R.id.template_del_tv);
        }
    }
}
