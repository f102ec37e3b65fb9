/*
 * Shows comments in a ListView, one row per comment, with the author name above the comment text
 * in typefaces from FontHelper. The constructor keeps the list it is given by reference, so
 * getCount and getView read whatever that list holds when they are called. getView reuses recycled
 * rows through a ViewHolder stored as the view's tag. Inflation, view lookups and typeface setup
 * therefore happen once per row view, not once per bind.
 */
package lk.ideahub.dapp.module.deals.details;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import java.util.LinkedList;

import lk.ideahub.dapp.module.bean.Comment;
import lk.ideahub.framework.android.common.FontHelper;
import lk.ideahub.framework.android.common.Logger;

public class CommentAdapter extends BaseAdapter {

	private LinkedList<Comment> comments;
	private LayoutInflater inflater = null;
	private Activity activity;

	public CommentAdapter(Activity a, LinkedList<Comment> _comments) {
		this.activity = a;
		this.comments = _comments;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return comments.size();
	}

	/**
	 * Returns the position index, not the Comment object, just as getItemId does.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Holds the two TextViews of one inflated row so a recycled row does not need findViewById
	 * again.
	 */
	public static class ViewHolder {

		private TextView nameView, descriptionView;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder attached with setTag. Otherwise the holder is read back from the tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.row_comment, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) vi.findViewById(R.id.tv_name);
			holder.descriptionView = (TextView) vi
					.findViewById(R.id.tv_description);

			FontHelper helper = new FontHelper();
			holder.nameView.setTypeface(helper
					.getTypefaceForName(activity));
			holder.descriptionView.setTypeface(helper
					.getTypefaceForDescription(activity));

			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		Comment comment = comments.get(position);

		if (comment != null) {

			try {
				String name = comment.getAuthor();
				String desc = comment.getCommentText();

				// A null author or null text is shown as an empty string, so a recycled row never
				// keeps the previous comment's values.
				if (name != null)
					holder.nameView.setText(name);
				else
					holder.nameView.setText("");

				if (desc != null)
					holder.descriptionView.setText(desc);
				else
					holder.descriptionView.setText("");

			} catch (Exception e) {
				// Any exception while binding is only logged, and the row is still returned.
				Logger.log("I", "Setting comment error " + e.toString());
			}
		}

		return vi;
	}

}
