package panel;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtatro.docxreader.docx.system.DocumentListener;

/**
 * Stand-in for the office engine's find bar (the engine is not rebuilt here): a query field whose
 * search action sends command 788529152 with the query, and previous (788529153) and next
 * (788529154) buttons, disabled until the listener enables them.
 */
public class ControlPanel extends LinearLayout {

    private final Button previousButton;
    private final Button nextButton;

    public ControlPanel(Context context, final DocumentListener listener) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
        EditText queryView = new EditText(context);
        queryView.setHint("Find");
        queryView.setSingleLine();
        queryView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                return listener.handleCommand(788529152, view.getText().toString());
            }
        });
        addView(queryView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        previousButton = addButton(context, "Previous", 788529153, listener);
        nextButton = addButton(context, "Next", 788529154, listener);
    }

    private Button addButton(Context context, String text, final int command, final DocumentListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setEnabled(false);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.handleCommand(command, null);
            }
        });
        addView(button);
        return button;
    }

    public void setActionEnabled(int command, boolean enabled) {
        (command == 788529153 ? previousButton : nextButton).setEnabled(enabled);
    }
}
