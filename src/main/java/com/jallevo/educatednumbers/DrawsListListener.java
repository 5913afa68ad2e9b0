/*
 * Callbacks the draws screen's host implements: it keeps the list adapter, saves the form values
 * and reloads the list.
 */
package com.jallevo.educatednumbers;

import java.util.*;

public interface DrawsListListener {
    void saveDraw(Map<Integer, String> modifiedFormData, String originalDate, String originalReason, String title, String saveChanges, boolean isEditForm);

    DrawsList.Adapter getDrawsAdapter();

    void setDrawsAdapter(DrawsList.Adapter adapter);

    void loadDraws();
}
