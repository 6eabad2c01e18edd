/*
 * Loads the organization's category types through MembersManager and shows their names as a
 * checked list, each row starting from its type's isSelected flag. Save then sends the ids of the
 * rows checked at that moment. Row positions match positions in the loaded list, so save maps
 * checked rows back to types by index.
 */
package com.veltedor.MyAppUI.Settings;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryType;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.Extensions.ListScreenFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The organization's category types, checked as the member chose; Save sends the choice.
 */
public class CategoryTypesFragment extends ListScreenFragment {

    @Override
    protected void load() {
        MembersManager.getCategoryTypes((types, error) -> {
            // On a null list the callback returns before showing anything, so Save gets no
            // listener from this load.
            if (types == null) return;
            showChoices(CollectionUtilities.transform(types, t -> t.name), CollectionUtilities.transform(types, t -> t.isSelected));
            // Save is wired only once the types are here, because save maps row positions back to
            // this same list.
            saveButton.setOnClickListener(v -> save(types));
        });
    }

    private void save(List<CategoryType> types) {
        List<Integer> chosen = new ArrayList<>();
        // Example: types with ids 4, 7 and 9, with rows 0 and 2 checked, give chosen = [4, 9].
        for (int i = 0; i < types.size(); i++) {
            if (listView.isItemChecked(i)) chosen.add(types.get(i).id);
        }
        MembersManager.saveCategoryTypes(chosen, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo error) {
                showSaveResult(error);
            }
        });
    }
}
