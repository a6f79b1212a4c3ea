package my.gov.norlenix.jkr.lib.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import my.com.sains.jkrscompetencyworkshop2021.R;

/**
 * A sample activity that launches the barcode capture screen and shows the scanned value.
 */
public class BarcodeSample extends Activity implements View.OnClickListener
{

    public CompoundButton autoFocus;
    public CompoundButton useFlash;
    public TextView statusMessage;
    public TextView barcodeValue;

    /**
     * Must match the check in onActivityResult.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    /**
     * Initializes the UI.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.page_barcode_sample_research);

        statusMessage = (TextView)findViewById(R.id.status_message);
        barcodeValue = (TextView)findViewById(R.id.barcode_value);

        autoFocus = (CompoundButton) findViewById(R.id.auto_focus);
        useFlash = (CompoundButton) findViewById(R.id.use_flash);

        findViewById(R.id.read_barcode).setOnClickListener(this);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.read_barcode)
        {
            // launch barcode activity.
            Intent intent = new Intent(this, BarcodeCapture.class);
            // These keys must match the extras BarcodeCapture reads, "AutoFocus" and "UseFlash".
            // Missing extras default to false there.
            intent.putExtra("AutoFocus", autoFocus.isChecked());
            intent.putExtra("UseFlash", useFlash.isChecked());

            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        }
    }

    /**
     * Shows the result of the barcode capture activity.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult().
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent carrying the scanned barcode, if any.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            // BarcodeCapture returns SUCCESS (0) with data after a tap. Leaving it with back yields
            // RESULT_CANCELED, also 0, but with no data, which shows the failure message.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    statusMessage.setText(R.string.SYSTEM_BARCODE_SUCCESS);
                    barcodeValue.setText(barcode.displayValue);
                } else
                    statusMessage.setText(R.string.SYSTEM_BARCODE_FAILURE);
            } else {
                // Any other code, such as CANCELED after refused permissions, is shown through the error
                // format string.
                statusMessage.setText(String.format(getString(R.string.SYSTEM_BARCODE_ERROR),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        }

        else super.onActivityResult(requestCode, resultCode, data);

    }


}
