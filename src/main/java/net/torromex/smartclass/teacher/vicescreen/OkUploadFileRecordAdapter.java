/*
 * The adapter registers itself as a listener on every task it lists, and redraws a task's row when
 * that task reports progress. values holds the tasks in row order. The two updateData forms either
 * rebuild it or extend it, and unRegister detaches the adapter from every task in values. Before
 * values is dropped, unRegister must run, or the old tasks keep reporting to an adapter whose list
 * no longer holds them. Upload records are read back from UploadManager. Each task's live Progress
 * object is what both binding and row matching rely on.
 */
package net.torromex.smartclass.teacher.vicescreen;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.UploadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.OkUpload;
import com.lzy.okserver.upload.UploadListener;
import com.lzy.okserver.upload.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.lannet.ScreenInfo;
import net.torromex.smartclass.teacher.vicescreen.entity.Media;
import net.torromex.smartclass.teacher.vicescreen.okupload.OkUploadConvert;

/**
 * Rows of the file uploads to the vice screen: name, progress and state of each upload task,
 * refreshed as the tasks report.
 */
public class OkUploadFileRecordAdapter extends RecyclerView.Adapter<OkUploadFileRecordAdapter.ViewHolder>
        implements UploadListener {

    /**
     * Used only to inflate rows, so row layouts take the activity's theme.
     */
    private UploadFileRecordActivity activity;
    private List<UploadTask<?>> values = new ArrayList<>();

    public OkUploadFileRecordAdapter(UploadFileRecordActivity activity) {
        this.activity = activity;
    }

    /**
     * Lists the tasks that have an upload record: all of them for type 0, else only those whose
     * status is type.
     */
    public void updateData(int type) {
        // Detach from the previous tasks first; otherwise they would keep reporting here while
        // missing from values.
        unRegister();
        values = new ArrayList<>();
        // Every saved upload record is read; a record whose tag OkUpload no longer has a task for
        // is skipped.
        for (Progress record : UploadManager.getInstance().getAll()) {
            UploadTask<?> task = OkUpload.getInstance().getTask(record.tag);
            // type 0 means no filter; passing Progress.FINISH, for example, keeps only finished
            // uploads.
            if (task != null && (type == 0 || record.status == type)) {
                // The UploadTask that register hands back becomes the row.
                values.add(task.register(this));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Builds one upload task per file: a multipart POST of the file to the app's upload address,
     * whose response OkUploadConvert hands on to the chosen screen. The tasks are added to the
     * rows, or replace them when replace is true, and are returned unstarted.
     */
    public List<UploadTask<?>> updateData(List<Media> medias, boolean replace) {
        // Without replace, the new rows go after the existing ones, which keep their listeners.
        if (replace) {
            unRegister();
            values = new ArrayList<>();
        }
        // The screen and header JSON are read once, so every file of this call goes to the same
        // screen with the same header values.
        ScreenInfo screenInfo = TeacherApplication.getScreenInfoBean();
        String common = new Gson().toJson(APIServiceManage.headerParams);
        List<UploadTask<?>> tasks = new ArrayList<>();
        for (Media media : medias) {
            File file = new File(media.path);
            // Each file is its own POST, sent as part "file" to API_HOST + "upload/" with version,
            // token and the JSON of the shared header params.
            PostRequest<String> request = OkGo.<String>post(APIServiceManage.API_HOST + "upload/")
                    .headers("apiVersion", "1.0.0")
                    .headers("token", TeacherApplication.getToken())
                    .headers("common", common)
                    .params("file", file)
                    .converter(new OkUploadConvert(screenInfo, file.getName()));
            // The tag joins the path and the current millisecond, e.g. "/sdcard/a.jpg@1234", so
            // the same file picked again later gets a new task. save() stores the record that
            // updateData(int) reads back.
            tasks.add(OkUpload.request(media.path + "@" + System.currentTimeMillis(), request).save().register(this));
        }
        values.addAll(tasks);
        notifyDataSetChanged();
        return tasks;
    }

    public void unRegister() {
        for (UploadTask<?> task : values) {
            task.unRegister(this);
        }
    }

    @Override
    public void onProgress(Progress progress) {
        // Rows are matched by identity of the Progress object, so only rows whose task sent it
        // redraw; a progress from an unlisted task redraws nothing.
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).getProgress() == progress) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_okupload_file_record, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding reads the task's live Progress, so notifyItemChanged alone is enough to show the
        // new numbers.
        Progress progress = values.get(position).getProgress();
        holder.tvName.setText(progress.fileName);
        // fraction runs from 0 to 1; 0.425 gives a bar at 42 and a status text ending in 42%.
        holder.pbUpload.setProgress((int) (progress.fraction * 100));
        switch (progress.status) {
            case Progress.WAITING:
                holder.tvStatus.setText("等待上传");
                break;
            case Progress.LOADING:
                holder.tvStatus.setText("上传中 " + (int) (progress.fraction * 100) + "%");
                break;
            case Progress.PAUSE:
                holder.tvStatus.setText("已暂停");
                break;
            case Progress.ERROR:
                holder.tvStatus.setText("上传失败");
                break;
            case Progress.FINISH:
                holder.tvStatus.setText("上传完成");
                break;
            default:
                holder.tvStatus.setText("未开始");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ProgressBar pbUpload;
        TextView tvStatus;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_upload_file_name);
            pbUpload = (ProgressBar) itemView.findViewById(R.id.pb_upload_file);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_upload_file_status);
        }
    }
}
