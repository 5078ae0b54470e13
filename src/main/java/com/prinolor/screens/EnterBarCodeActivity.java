/*
 * Collects a typed barcode and returns it to the calling screen. The field takes focus with the
 * keyboard kept open, and pressing Enter on non-empty text returns the text under the "barcode"
 * extra with RESULT_OK, then closes the screen.
 */
package com.prinolor.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.prinolor.R;
import com.prinolor.baseactivity.ArcadiaActivity;

public class EnterBarCodeActivity extends ArcadiaActivity {

	private EditText barcodeText;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_bar_code);

		barcodeText = (EditText) findViewById(R.id.enter_barcode_text);

		if (barcodeText.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		barcodeText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the key-down of Enter, so one press returns once; empty text keeps
				// the screen open.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (barcodeText.getEditableText().length() > 0) {
						Intent newIntent = new Intent();
						// The extra holds the Editable itself as a CharSequence, not a String.
						newIntent.putExtra("barcode", barcodeText.getEditableText());

						setResult(RESULT_OK, newIntent);
						finish();
						return true;
					}
				}
				return false;
			}
		});
	}

}
