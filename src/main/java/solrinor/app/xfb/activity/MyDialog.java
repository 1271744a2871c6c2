/*
 * Dialog with a text field, showing today's date, a label Riqitoxiqi computes from that date, and
 * the current time. onCreate loads the layout and setView wires everything. The sure button passes
 * non-empty text to mListener.getText and closes the dialog, while empty text only shows a toast.
 * The cancel button just closes it.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import solrinor.app.xfb.utils.Riqitoxiqi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import com.solvivo.solrinor.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDialog extends Dialog{
	private ImageView button_sure,button_cancel;
	private EditText editText;
	private TextView tv_date;
    private Context context;
    /**
     * Receives the entered text. The one-argument constructor leaves it unset, so it must be
     * assigned before the sure button is pressed.
     */
    public OnSureClickListener mListener;

    public MyDialog(Context context) {
        super(context);
        this.context = context;
    }
	public MyDialog(Context context,OnSureClickListener listener) {
		super(context);
		this.context = context;
		this.mListener= listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_edit_dialog);
		setView();
	}
	private void setView(){
		button_sure = (ImageView)findViewById(R.id.button_sure);
		button_cancel = (ImageView)findViewById(R.id.button_cancel);
		editText = (EditText)findViewById(R.id.editText);
		tv_date = (TextView)findViewById(R.id.tv_date);
		Date date = new Date();
        Riqitoxiqi ri = new Riqitoxiqi();
        try {
            // Riqitoxiqi takes the date as yyyy-MM-dd, and CalcDay runs before output is read. An
            // IOException is only logged, and output is still read afterwards.
            ri.input(new SimpleDateFormat("yyyy-MM-dd").format(date));
            ri.CalcDay();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Shown as the date, the Riqitoxiqi output in parentheses, three spaces and the time as
        // HH:mm. All three come from the same Date so they agree.
        tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(date)+"("+ri.output()+")   "+new SimpleDateFormat("HH:mm").format(date));
	    button_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text keeps the dialog open and shows the toast instead.
                if(!StringUtils.isNullOrEmpty(editText.getText().toString())){
                	mListener.getText(editText
                            .getText().toString());
                    dismiss();
                }
                else{
					Utils.toast(context, "请填写跟进信息");
                }

            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
	}

     public interface OnSureClickListener {
            public void getText(String str);
     }
}
