/*
 * Collects an e-mail and, once refreshView has been given a non-empty list of questions, a chosen
 * secret question with its answer. newInstance stores the e-mail and questions in the arguments,
 * onCreate copies them into mEmail and mQuestions, and onCreateView finds the views and replays
 * the stored values through refreshView. The submit button goes to the inherited click handler.
 * The getters read the live views, so they only work after onCreateView has run.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

import java.util.ArrayList;

/**
 * Password reset: the e-mail, then, once the server asks for them, a secret question and its
 * answer. The question id and answer stay null while no questions are shown.
 */
public class ForgotPasswordDialogFragment extends BaseDialogFragment {

	private static final String KTag = "ForgotPasswordDialogFragment";

	private static final int mPopupForgotPasswordId = ViewUtil.getLayoutId("popup_forgot_password");

	private static final String mEmailKey = "id.co.raltatec.android.sdk.ui.dialogfragment.email";
	private static final String mSecretQuestionsKey = "id.co.raltatec.android.sdk.ui.dialogfragment.secret_questions";

	private final int editEmailId = ViewUtil.getId("edtEmail");
	private final int llSecretQuestionId = ViewUtil.getId("llSecretQuestion");
	private final int spinnerSecretQuestionId = ViewUtil.getId("spnSecretQuestion");
	private final int editSecretAnswerId = ViewUtil.getId("edtSecretAnswer");
	private final int buttonSubmitId = ViewUtil.getId("btnSubmit");

	private String mEmail;
	/**
	 * Kept in the same order as the spinner's texts, so spinner position i is the question at
	 * index i.
	 */
	private ArrayList<SSecretQuestion> mQuestions;

	private EditText mEdtEmail;
	private LinearLayout mLlSecretQuestion;
	private Spinner mSpnSecretQuestion;
	private EditText mEdtSecretAnswer;
	private Button mBtnSubmit;

	public static ForgotPasswordDialogFragment newInstance(String aEmail, ArrayList<SSecretQuestion> aQuestions) {
		ForgotPasswordDialogFragment dialog = new ForgotPasswordDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mPopupForgotPasswordId);
		args.putString(mEmailKey, aEmail);
		args.putParcelableArrayList(mSecretQuestionsKey, aQuestions);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so that mEmail and mQuestions, as last set by refreshView, outlive a
		// configuration change; onCreateView then shows them again on the new views.
		setRetainInstance(true);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mEmail = bundle.getString(mEmailKey);
			mQuestions = bundle.getParcelableArrayList(mSecretQuestionsKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mEdtEmail = (EditText) mView.findViewById(editEmailId);
		mLlSecretQuestion = (LinearLayout) mView.findViewById(llSecretQuestionId);
		mSpnSecretQuestion = (Spinner) mView.findViewById(spinnerSecretQuestionId);
		mEdtSecretAnswer = (EditText) mView.findViewById(editSecretAnswerId);
		mBtnSubmit = (Button) mView.findViewById(buttonSubmitId);

		mBtnSubmit.setOnClickListener(mClickHandler);
		// Fills the new views from the stored fields; with a null or empty question list the
		// question panel keeps the visibility the layout gives it.
		refreshView(mEmail, mQuestions);

		return mView;
	}

	/**
	 * Shows the e-mail and the secret questions given; a null keeps what is shown.
	 */
	public void refreshView(String aEmail, ArrayList<SSecretQuestion> aQuestions) {
		// Touches the views, so this may only run after onCreateView. Example: refreshView(null, a
		// list of 2 questions) keeps the current e-mail text and fills the spinner with those 2
		// texts.
		if (aEmail != null) {
			mEmail = aEmail;
			mEdtEmail.setText(aEmail);
		}
		// An empty list counts like null: spinner and panel stay as they were, so once shown, the
		// questions are never hidden again from here.
		if (aQuestions != null && !aQuestions.isEmpty()) {
			mQuestions = aQuestions;
			ArrayList<String> lTexts = new ArrayList<String>();
			for (SSecretQuestion lQuestion : aQuestions) {
				lTexts.add(lQuestion.getQuestion());
			}
			// getActivity() supplies the adapter's context, so the fragment must be attached when
			// this runs.
			ArrayAdapter<String> lAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lTexts);
			lAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpnSecretQuestion.setAdapter(lAdapter);
			mLlSecretQuestion.setVisibility(View.VISIBLE);
		}
	}

	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

	public Button getSubmitButton() {
		return mBtnSubmit;
	}

	public String getEmail() {
		// Surrounding spaces are dropped before the e-mail is returned.
		return mEdtEmail.getText().toString().trim();
	}

	public String getSecretQuestionId() {
		// Visibility, not mQuestions, decides whether a question takes part, so no question id is
		// returned until refreshView has shown the panel.
		if (mLlSecretQuestion.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Maps the spinner position back to the question at the same index: with questions A and B
		// listed and B selected, position 1 gives B's id.
		return mQuestions.get(mSpnSecretQuestion.getSelectedItemPosition()).getId();
	}

	public String getSecretQuestionAnswer() {
		if (mLlSecretQuestion.getVisibility() != View.VISIBLE) {
			return null;
		}
		return mEdtSecretAnswer.getText().toString().trim();
	}
}
