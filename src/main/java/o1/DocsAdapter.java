/*
 * RecyclerView adapter shared by the document screens, which owns its item list and rebuilds it
 * whenever the data, the sort order or the banner setting changes. setData and showQurekaItems
 * both end in sort. sort keeps only file rows (type 0), orders them, adds banner rows (type 1)
 * back when enabled and redraws everything. Rename and delete change the file on disk first, then
 * the DocFile and the list, and finally call DocsListener so the screen can scroll or update its
 * empty message.
 */
package o1;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;
import com.evtatro.docxreader.utils.AdsManager;
import com.evtatro.docxreader.utils.BannerImages;
import com.evtatro.docxreader.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import prefs.Prefs;
import r1.DocFile;
import r1.DocListItem;

/**
 * File rows in the stored sort (key_sort_type: 101 name, 102 date, 103 size), with qureka banner
 * rows at qurekaFirstIndex and then every qurekaInterval files once they are asked for. Each file
 * row renames and deletes its file as the viewer does.
 */
public class DocsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks to the hosting screen; scrollToFile and updateEmptyState are called after this
     * adapter has already changed its list.
     */
    public interface DocsListener {
        void openFile(DocFile docFile);

        void scrollToFile(DocFile docFile);

        void updateEmptyState(DocFile docFile);

        void onRemoteBannerClicked();
    }

    private final Context context;
    private final DocsListener listener;
    /**
     * First banner position and the number of file rows between banners, as the screen passes them
     * from its config.
     */
    private final long qurekaFirstIndex;
    private final long qurekaInterval;
    private final List<DocListItem> items = new ArrayList<>();
    /**
     * Kept across sorts, so a later rename or delete keeps or leaves out banners as the screen
     * last asked.
     */
    private boolean withQureka;

    public DocsAdapter(Context context, DocsListener listener, long qurekaFirstIndex, long qurekaInterval) {
        this.context = context;
        this.listener = listener;
        this.qurekaFirstIndex = qurekaFirstIndex;
        this.qurekaInterval = qurekaInterval;
    }

    /**
     * The rows are copied into items, so later changes to the caller's list do not reach the
     * adapter.
     */
    public void setData(List<DocListItem> data, boolean withQureka) {
        items.clear();
        items.addAll(data);
        this.withQureka = withQureka;
        sort();
    }

    public void showQurekaItems() {
        withQureka = true;
        sort();
    }

    public void sort() {
        // Old banner rows are dropped here and rebuilt below, so repeated sorts never pile up
        // banners.
        List<DocListItem> files = new ArrayList<>();
        for (DocListItem item : items) {
            if (item.getType() == 0) {
                files.add(item);
            }
        }
        // Read on every sort, so a changed preference applies from the next sort on, and any other
        // value falls back to name order.
        final int sortType = Prefs.getInt("key_sort_type", 101);
        Collections.sort(files, new Comparator<DocListItem>() {
            @Override
            public int compare(DocListItem a, DocListItem b) {
                DocFile first = a.getDocFile();
                DocFile second = b.getDocFile();
                // 102 puts the newest first and 103 the largest first; name order ignores case and
                // runs from A to Z.
                if (sortType == 102) {
                    return Long.compare(second.getLastModified(), first.getLastModified());
                } else if (sortType == 103) {
                    return Long.compare(second.getSize(), first.getSize());
                }
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        items.clear();
        items.addAll(files);
        // The step is interval + 1 because each inserted banner takes a position itself. With
        // first index 2, interval 3 and 7 files, banners go in at 2 and then 6, and the 9 rows run
        // F F B F F F B F F.
        if (withQureka) {
            // A banner never ends the list, and an interval below 1 still leaves a file between two.
            for (long index = qurekaFirstIndex; index < items.size(); index += Math.max(qurekaInterval, 1) + 1) {
                DocListItem banner = new DocListItem();
                banner.setType(1);
                items.add((int) index, banner);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by reference, not equals, and returns -1 when the instance is not in the list.
     * Banner rows hold no DocFile, so they never match a non-null argument.
     */
    public int getPosition(DocFile docFile) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getDocFile() == docFile) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type doubles as the view type: 1 inflates item_qureka and any other value
        // inflates item_doc_file.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.item_qureka : R.layout.item_doc_file;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        final DocFile docFile = items.get(position).getDocFile();
        // Banner rows are told apart by having no DocFile, not by their type. For file rows,
        // lastModified is multiplied by 1000 because formatDate takes milliseconds.
        if (docFile == null) {
            // The image index is the current time in milliseconds modulo the array length. With
            // two images, an even millisecond shows the first and an odd one the second, and the
            // choice can change each time the row is bound again.
            Integer[] images = BannerImages.QUREKA_IMAGES;
            ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(context,
                    images[(int) (System.currentTimeMillis() % images.length)]));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRemoteBannerClicked();
                }
            });
            return;
        }
        ((TextView) view.findViewById(R.id.tv_file_name)).setText(docFile.getName());
        ((TextView) view.findViewById(R.id.tv_size)).setText(AdsManager.formatSize(docFile.getSize()));
        ((TextView) view.findViewById(R.id.tv_date_modified)).setText(AdsManager.formatDate(docFile.getLastModified() * 1000));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openFile(docFile);
            }
        });
        // The menu is built on every tap; rename and delete are its only items, so any id other
        // than rename is handled as delete.
        view.findViewById(R.id.iv_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.getMenu().add(0, R.id.action_rename, 0, R.string.rename);
                popupMenu.getMenu().add(0, R.id.action_delete, 1, R.string.delete);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (R.id.action_rename == menuItem.getItemId()) {
                            showRenameDialog(docFile);
                        } else {
                            showDeleteDialog(docFile);
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    private void showRenameDialog(final DocFile docFile) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rename_file, null);
        final EditText editText = dialogView.findViewById(R.id.et_file_name);
        // As in the viewer, a typed character that is not allowed in file names is dropped.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    // Every inserted character is checked, so pasting "a:b" keeps "ab".
                    if ("?:,\"*|/\\<>".indexOf(source.charAt(i)) < 0) {
                        kept.append(source.charAt(i));
                    }
                }
                // Returning null accepts the input unchanged, and the filtered text is returned
                // only when something was dropped.
                return kept.length() == end - start ? null : kept;
            }
        }});
        editText.setText(docFile.getName());
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogLight)
                .setView(dialogView)
                .setTitle(R.string.rename_file)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.done, null)
                .create();
        // The positive listener is attached after show because getButton has no button before
        // then. Replacing the default listener keeps the dialog open when the name is rejected.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = editText.getText().toString().trim();
                if (newName.isEmpty()) {
                    ToastUtils.showToast(context.getString(R.string.enter_valid_file_name));
                    return;
                }
                // An unchanged name closes the dialog without touching the file.
                if (!newName.equals(docFile.getName())) {
                    File oldFile = new File(docFile.getPath());
                    File newFile = new File(oldFile.getParent(), newName);
                    // A case-only change such as Report.docx to report.docx passes the exists
                    // check, so it still works where the file system ignores case. Any other
                    // existing file blocks the change before renameTo runs.
                    if ((newFile.exists() && !newName.equalsIgnoreCase(oldFile.getName())) || !oldFile.renameTo(newFile)) {
                        ToastUtils.showToast(context.getString(R.string.something_went_wrong));
                        return;
                    }
                    // Both locations are sent for scanning, so the media store can update the old
                    // path and the new one.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFile)));
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                    // The DocFile is changed in place, so the same instance stays in items and
                    // getPosition can still find it for scrollToFile.
                    docFile.setName(newName);
                    docFile.setPath(newFile.getPath());
                    ToastUtils.showToast(context.getString(R.string.renamed));
                    // Sorting again moves the renamed row to its new place before the screen
                    // scrolls to it.
                    sort();
                    listener.scrollToFile(docFile);
                }
                dialog.dismiss();
            }
        });
    }

    private void showDeleteDialog(final DocFile docFile) {
        new AlertDialog.Builder(context, R.style.AlertDialogLight)
                .setMessage(R.string.confirm_delete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(docFile.getPath());
                        // The return value of delete is ignored; whether the file still exists
                        // decides success.
                        file.delete();
                        if (file.exists()) {
                            ToastUtils.showToast(context.getString(R.string.something_went_wrong));
                            return;
                        }
                        ToastUtils.showToast(context.getString(R.string.deleted));
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        // The row is removed by reference before sorting, and the screen then
                        // checks again whether the list is empty.
                        items.remove(getPosition(docFile));
                        sort();
                        listener.updateEmptyState(docFile);
                    }
                })
                .show();
    }
}
