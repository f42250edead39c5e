/*
 * Feeds a list of SearchResult items to a list view, one row per item, and reuses inflated rows
 * through a ViewHolder stored in each view's tag. getView binds the main icon and the optional
 * right icon, sets the title, and sets a localized subtitle. highlight turns start/end index pairs
 * into white bold spans on that text. The list and the context come from the constructor and are
 * not replaced afterwards.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.search.ui.SearchActivity;

import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {

  final class ViewHolder {
    ImageView icon;
    ImageView rightIcon;
    TextView word;
    TextView definition;
  }

  private List<SearchResult> results;
  private Context context;

  /**
   * Takes a raw List, so its elements are assumed to be SearchResult; getCount treats a null list
   * as empty.
   */
  public SearchResultAdapter(SearchActivity searchActivity, List results) {
    this.results = results;
    this.context = searchActivity;
  }

  @Override
  public final int getCount() {
    if (results == null)
      return 0;
    return results.size();
  }

  @Override
  public final Object getItem(int position) {
    // Positions at or past the end give null instead of throwing.
    if (position < results.size())
      return results.get(position);
    return null;
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    ViewHolder holder = null;

    // Child views are inflated and looked up only for a new row; a recycled row reuses the holder
    // from its tag and skips findViewById.
    if (convertView == null) {
      view = View.inflate(context, R.layout.item_search_result, null);
      holder = new ViewHolder();
      holder.icon = (ImageView) view.findViewById(R.id.icon);
      holder.word = (TextView) view.findViewById(R.id.word);
      holder.definition = (TextView) view.findViewById(R.id.definition);
      holder.rightIcon = (ImageView) view.findViewById(R.id.right_icon);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (ViewHolder) view.getTag();
    }

    SearchResult result = results.get(position);
    result.icon.bind(holder.icon);
    holder.word.setText(highlight(result.title, result.titleHighlights));
    holder.definition.setText(highlight(
        CategoryNames.localizeCategory(result.subtitle), result.subtitleHighlights));

    // Visibility is set in both branches because a recycled row may still show a right icon from
    // an earlier result.
    if (result.rightIcon != null) {
      holder.rightIcon.setVisibility(View.VISIBLE);
      result.rightIcon.bind(holder.rightIcon);
    } else {
      holder.rightIcon.setVisibility(View.GONE);
    }

    return view;
  }

  // indexes holds start/end pairs; a negative start ends the list
  private static SpannableString highlight(String text, Integer[] indexes) {
    SpannableString spannableString = null;
    if (!TextUtils.isEmpty(text)) {
      spannableString = new SpannableString(text);
      if (indexes != null && indexes.length > 0) {
        int i = 0, index, end;
        // Pairs are read until a negative start or the end of the array, with the end exclusive.
        // For example, [0, 3, 5, 8, -1] on "Hello World!" highlights "Hel" and " Wo".
        while (i < indexes.length && (index = indexes[i++]) >= 0) {
          // A trailing start with no matching end gets no span.
          if (i < indexes.length) {
            end = indexes[i++];
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE),
                index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
      }
    }
    // A null or empty text gives null.
    return spannableString;
  }
}
