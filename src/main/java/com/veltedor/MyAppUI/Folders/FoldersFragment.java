/*
 * Lists the contents of the folder given by folderId and lets the user navigate by tapping rows.
 * onCreateView wires the click listener and adapter, then loadFolder hides the list and fetches
 * the folder through FolderManager. handleLoadedFolder shows the list again with the result.
 * Tapping a folder stacks a new FoldersFragment for its id, and tapping a PDF stacks a WebFragment
 * on its url, both in folder_fragment_container with back-stack entries so Back returns here.
 */
package com.veltedor.MyAppUI.Folders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.FolderManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Folder;
import com.veltedor.MyAppAPI.Models.PdfAsset;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.R;

public class FoldersFragment extends Fragment {
    private ListView listView;
    private FoldersAdapter adapter;

    /**
     * Read only in onCreateView, so it must be set before the fragment is added; 0 is used when
     * the caller sets nothing.
     */
    public int folderId = 0;

    public FoldersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folders, container, false);

        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {

            if (adapter.getItemViewType(position) == FoldersAdapter.TYPE_FOLDER) {
                //move into the folder
                Folder item = (Folder)adapter.getItem(position);

                FoldersFragment fragment = new FoldersFragment();
                fragment.folderId = item.id;

                FragmentManager fragmentManager = getFragmentManager();

                // The transaction adds rather than replaces, so this fragment and its loaded list
                // stay underneath and reappear when the new one is popped.
                fragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.folder_fragment_container, fragment, "folderFragment")
                    .addToBackStack(fragment.toString())
                    .commit();
            }
            else {
                // view the PDF
                PdfAsset item = (PdfAsset)adapter.getItem(position);

                WebFragment fragment = new WebFragment();
                fragment.urlString = item.url;

                FragmentManager fragmentManager = getFragmentManager();

                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                        .add(R.id.folder_fragment_container, fragment, fragment.toString())
                        .addToBackStack(fragment.toString())
                        .commit();
            }
        });

        // The adapter is set before loadFolder runs, so it already exists when the callback calls
        // updateData.
        adapter = new FoldersAdapter(getContext(), 0);
        listView.setAdapter(adapter);

        loadFolder(this.folderId);

        return view;
    }

    private void loadFolder(int folderId) {
        listView.setVisibility(View.GONE);

        FolderManager.getFolder(folderId, new ApiServiceCallback<Folder>() {
            @Override
            public void result(Folder data, ApiServiceErrorInfo error) {
                handleLoadedFolder(data, error);
            }
        });
    }

    private void handleLoadedFolder(Folder data, ApiServiceErrorInfo error) {
        listView.setVisibility(View.VISIBLE);

        // On error the list shows an empty new Folder instead of the returned data, which also
        // clears any earlier content.
        if (error != null) {
            Folder folder = new Folder();
            adapter.updateData(folder);
        } else {
            adapter.updateData(data);
        }
    }
}
