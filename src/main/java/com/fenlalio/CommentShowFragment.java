/*
 * Fragment that inflates the comment layout and, once the host activity exists, copies the text of
 * the activity's article title view into its comment title view.
 */
package com.fenlalio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class CommentShowFragment extends Fragment {
	Button mRegBack;
	private TextView ArticleTitle,CommentTitle;
	private Button CommentButton;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CommentButton = (Button) getActivity().findViewById(
				R.id.commentButton);
		View view = inflater.inflate(R.layout.commentshowfragment, container,
				false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArticleTitle = (TextView) getActivity().findViewById(R.id.Article_Title);
		CommentTitle = (TextView) getActivity().findViewById(R.id.Comment_Title);
		// Both views are found through the activity, so this has to run after the activity's
		// layout exists; the text is copied once, and later changes to the article title are not
		// followed.
		CommentTitle.setText(ArticleTitle.getText().toString());
	}
}
