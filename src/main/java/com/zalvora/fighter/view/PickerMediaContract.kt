/*
 * Turns a PickerMediaParameter into an Intent for PickerMediaActivity and turns that activity's
 * reply back into a PickerMediaResult. createIntent must run before parseResult, because it stores
 * the request code in a field that parseResult stamps on the result.
 */
package com.zalvora.fighter.view

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.zalvora.fighter.activity.PickerMediaActivity
import com.zalvora.fighter.entity.MediaModel
import com.zalvora.fighter.entity.PickerMediaParameter
import com.zalvora.fighter.entity.PickerMediaResult

/**
 * Opens the picker. The request code is not parceled, so the contract keeps the last one for the result.
 */
class PickerMediaContract : ActivityResultContract<PickerMediaParameter, PickerMediaResult>() {
    /**
     * Until createIntent runs, results carry the default code, and one contract instance launched
     * with different codes reports only the last one.
     */
    private var requestCode = PickerMediaParameter.DEFAULT_REQUEST_CODE

    override fun createIntent(context: Context, input: PickerMediaParameter): Intent {
        requestCode = input.requestCode
        return Intent(context, PickerMediaActivity::class.java)
            .putExtra(PickerMediaParameter.PICKER_MEDIA, input)
            .putParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA_DATA, input.pickerData)
    }

    @Suppress("UNCHECKED_CAST")
    override fun parseResult(resultCode: Int, intent: Intent?): PickerMediaResult {
        val result = PickerMediaResult(requestCode)
        // A missing extra, or one that is not an ArrayList, gives null here, so the result stays
        // empty instead of throwing.
        val data = intent?.getSerializableExtra(PickerMediaParameter.PICKER_MEDIA) as? ArrayList<MediaModel>
        // Any result code other than RESULT_OK, such as a cancel, gives an empty result even when
        // data came back.
        if (resultCode == PickerMediaParameter.RESULT_OK && data != null) result.addData(data)
        return result
    }
}
