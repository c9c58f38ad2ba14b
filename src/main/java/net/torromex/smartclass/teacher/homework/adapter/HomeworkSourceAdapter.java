/*
 * Fills one row per attachment with a type icon and the attachment name. Type 4 always gets the
 * fixed tp image, whatever its fileFormat. Every other type gets the icon that HomeworkUtils picks
 * from fileFormat.
 */
package net.torromex.smartclass.teacher.homework.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamenix.info.libraryapi.net.bean.AttachmentInfo;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.homework.HomeworkUtils;

public class HomeworkSourceAdapter extends BaseQuickAdapter<AttachmentInfo, BaseViewHolder> {

    public HomeworkSourceAdapter(int layoutResId, @Nullable List<AttachmentInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AttachmentInfo item) {
        if(item.type==4){
            helper.setImageResource(R.id.item_source_type,R.mipmap.tp);
        }else {
            helper.setImageResource(R.id.item_source_type, HomeworkUtils.getHomeworkAttachmentIcon(item.fileFormat));
        }
        helper.setText(R.id.item_source_name,item.name);
    }
}
