package ru.daldeno.screen.createPost;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.daldeno.api.Api;
import ru.daldeno.proto.TagSearchResponse;
import ru.daldeno.proto.entities.Tag;
import ru.daldeno.util.AppLog;
import ru.daldeno.view.TagCompletion;

/**
 * Tag suggestions for the tags field. The typed text is searched on the server, and the found
 * tag titles become the completions.
 */
public class TagsAutoCompleteAdapter extends ArrayAdapter<TagCompletion> implements Filterable {

    private static final String TAG = "TagsAutoCompleteAdapter";

    public TagsAutoCompleteAdapter(Context context, int resource) {
        super(context, resource, new ArrayList<TagCompletion>());
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // performFiltering runs on the Filter's worker thread, so the blocking search
                // is made here. Empty text searches nothing.
                if (constraint != null && constraint.length() > 0) {
                    List<TagCompletion> tags = findTags(constraint.toString());
                    filterResults.values = tags;
                    filterResults.count = tags.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setNotifyOnChange(false);
                clear();
                if (results != null && results.count > 0) {
                    addAll((List<TagCompletion>) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Returns an empty list when the request fails or the server reports no success.
     */
    private List<TagCompletion> findTags(String query) {
        List<TagCompletion> tags = new ArrayList<TagCompletion>();
        try {
            TagSearchResponse response = Api.searchTags(query);
            if (Boolean.TRUE.equals(response.status.success)) {
                for (Tag tag : response.tags) {
                    if (tag.title != null) {
                        tags.add(new TagCompletion(tag.title));
                    }
                }
            }
        } catch (IOException e) {
            AppLog.e(TAG, "tag search failed: " + e);
        }
        return tags;
    }
}
