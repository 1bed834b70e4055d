/*
 * Stand-in for the Facebook and Twitter sign-in SDKs (their login dialogs / OAuth flows), which
 * are not served here and are not rebuilt. It asks for the account name at the provider (and, for
 * Twitter, a secret) and hands it back as the access token. The backend stand-in takes a Facebook
 * token, or a Twitter token and secret, as the identity at that provider.
 *
 * Started for a result with extra "provider" = "facebook" or "twitter". Returns RESULT_OK with
 * "token" (and "expires", ms one hour ahead, for Facebook; "secret" for Twitter).
 */
package signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInActivity extends Activity {

	public static final int ID_ACCOUNT = 1;
	public static final int ID_SECRET = 2;
	public static final int ID_SIGN_IN = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final boolean twitter = "twitter".equals(getIntent().getStringExtra("provider"));
		setTitle(twitter ? "Twitter" : "Facebook");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		final EditText account = new EditText(this);
		account.setId(ID_ACCOUNT);
		account.setHint("Account name");
		layout.addView(account);

		final EditText secret = new EditText(this);
		secret.setId(ID_SECRET);
		secret.setHint("Secret");
		secret.setVisibility(twitter ? View.VISIBLE : View.GONE);
		layout.addView(secret);

		Button signIn = new Button(this);
		signIn.setId(ID_SIGN_IN);
		signIn.setText("Sign in");
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Nothing is checked, so an empty field returns an empty token; the real SDKs
				// return only after the provider's login.
				data.putExtra("token", account.getText().toString());
				if (twitter)
					data.putExtra("secret", secret.getText().toString());
				else
					data.putExtra("expires", System.currentTimeMillis() + 60 * 60 * 1000L);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(signIn);

		setContentView(layout);
	}
}
