/*
 * Lets the user pick one of three payment methods, each shown as a clickable row with an image
 * acting as a radio-style check mark. Tapping a row sets its image on, sets the other two off and
 * records a method key in selected. Accept passes that key to LGCarritoActivity.payCreditCardWith
 * and dismisses, or shows a toast if no row was tapped. Close dismisses without choosing.
 */
package com.quamelix.visor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quamelix.visor.R;
import com.quamelix.visor.activities.LGCarritoActivity;

public class LGPaymentSelectionDialog extends Dialog {

    private LinearLayout hsbcFrame;
    private LinearLayout dineroMailFrame;
    private LinearLayout paypalFrame;
    private ImageView hsbcCheckBox;
    private ImageView dineroMailCheckBox;
    private ImageView paypalCheckBox;
    /**
     * Null until a row is tapped; any row tap makes it non-null, so from then on accept proceeds.
     */
    private String selected;

    /**
     * The activity is only forwarded as payCreditCardWith's second argument; the call itself is
     * made on context.
     */
    private LGCarritoActivity activity;
    /**
     * selectThisOne casts this to LGCarritoActivity, so the context passed in must be that
     * activity.
     */
    private Context context;

    public LGPaymentSelectionDialog(Context context, LGCarritoActivity activity) {
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.payment_pop_up);
        this.context = context;
        this.activity = activity;
        findAndInitViews();
    }

    protected void findAndInitViews() {
        hsbcFrame = (LinearLayout) findViewById(R.id.hsbcFrame);
        paypalFrame = (LinearLayout) findViewById(R.id.paypalFrame);
        dineroMailFrame = (LinearLayout) findViewById(R.id.dineroMailFrame);
        // The checkbox ids are numbered opposite to the row order here: 3 belongs to hsbc, 2 to
        // paypal and 1 to dineroMail.
        hsbcCheckBox = (ImageView) findViewById(R.id.paymentCheckBox3);
        paypalCheckBox = (ImageView) findViewById(R.id.paymentCheckBox2);
        dineroMailCheckBox = (ImageView) findViewById(R.id.paymentCheckBox1);
        Button aceptarButton = (Button) findViewById(R.id.pagosAceptarButton);
        Button closeButton = (Button) findViewById(R.id.pagoCloseButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        aceptarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectThisOne();
            }
        });

        hsbcFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each row handler sets all three images, so exactly one shows as on after any
                // tap.
                hsbcCheckBox.setImageResource(R.drawable.suscripcion_check_on);
                paypalCheckBox.setImageResource(R.drawable.suscripcion_check_off);
                dineroMailCheckBox.setImageResource(R.drawable.suscripcion_check_off);
                selected = "";

            }
        });

        dineroMailFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hsbcCheckBox.setImageResource(R.drawable.suscripcion_check_off);
                paypalCheckBox.setImageResource(R.drawable.suscripcion_check_off);
                dineroMailCheckBox.setImageResource(R.drawable.suscripcion_check_on);
                // These keys are what payCreditCardWith receives for the chosen method.
                selected = "dineromail";

            }
        });

        paypalFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hsbcCheckBox.setImageResource(R.drawable.suscripcion_check_off);
                paypalCheckBox.setImageResource(R.drawable.suscripcion_check_on);
                dineroMailCheckBox.setImageResource(R.drawable.suscripcion_check_off);
                selected = "paypal";
            }
        });
    }

    /**
     * Accept handler: without a choice the dialog stays open with a toast; otherwise it hands off
     * the payment and closes.
     */
    protected void selectThisOne() {
        if (selected == null)
            Toast.makeText(context, "Todavia no seleccionó método de pago", Toast.LENGTH_SHORT).show();
        else {
            ((LGCarritoActivity) context).payCreditCardWith(selected, this.activity);
            // Dismissing after the hand-off means the choice is made once per showing of the
            // dialog.
            dismiss();
        }

    }

}
