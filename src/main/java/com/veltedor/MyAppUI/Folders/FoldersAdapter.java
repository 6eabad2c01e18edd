/*
 * Feeds a ListView with the contents of one Folder, with its child folders in the first positions
 * and its PDFs in the rest. updateData swaps the backing folder and refreshes the list. getView
 * builds a FolderListItem or PdfListItem row, reusing convertView only when it already has the
 * matching class. The position arithmetic in getItemViewType and getItem depends on this
 * folders-then-PDFs order.
 */
package com.veltedor.MyAppUI.Folders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Models.Folder;
import com.veltedor.MyAppAPI.Models.PdfAsset;
import com.veltedor.MyAppUI.R;

import java.util.List;

class FoldersAdapter extends BaseAdapter {
    private static LayoutInflater inflater;

    public static final int TYPE_FOLDER     = 0;
    public static final int TYPE_PDF        = 1;

    private Folder folder;
    private Context context;
    private Fragment fragment;

    FoldersAdapter(Context context, int resource) {
        super();
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Passing null empties the list, because getCount then returns 0.
     */
    void updateData(Folder folder) {
        this.folder = folder;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the child-folder count are folders: with 2 folders and 3 PDFs, positions
        // 0-1 are TYPE_FOLDER and 2-4 are TYPE_PDF.
        return (position < folder.folders.size()) ? TYPE_FOLDER : TYPE_PDF;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return folder == null
                ? 0
                : folder.folders.size() + folder.pdfs.size();
    }

    @Override
    public Object getItem(int position) {
        // folders come first, then pdfs
        List items;
        if (getItemViewType(position) == TYPE_FOLDER) {
            items = folder.folders;
        } else {
            items = folder.pdfs;
            // Moves the position into the PDF list's index range: with 2 folders, position 3 maps
            // to pdfs.get(1).
            position -= folder.folders.size();
        }

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == TYPE_FOLDER) {
            FolderListItem view =
                    (convertView instanceof FolderListItem)
                            ? (FolderListItem) convertView
                            : (FolderListItem) inflater.inflate(R.layout.fragment_folder_list_item, parent, false);
            view.configCell((Folder)getItem(position));
            return view;
        }
        else {
            PdfListItem view =
                    (convertView instanceof PdfListItem)
                            ? (PdfListItem) convertView
                            : (PdfListItem) inflater.inflate(R.layout.fragment_pdf_list_item, parent, false);
            view.configCell((PdfAsset) getItem(position));
            return view;
        }
    }
}
