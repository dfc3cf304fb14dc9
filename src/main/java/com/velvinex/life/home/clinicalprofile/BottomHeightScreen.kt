/*
 * Shows a bottom-sheet picker activity that lets the user choose a height (in feet and inches or
 * in centimetres) or a weight (in kg or lbs) and returns the choice to the caller. The caller's
 * intent must carry a bundle under REQUEST_DATA_KEY holding the type, the units and the current
 * value under PICKER_DATA_KEY. onCreate reads that bundle, sets the picker limits, preloads the
 * value or a default, and makes the matching picker layout visible. On OK, onOkClicked builds a
 * response bundle with the same keys and finishes with RESULT_OK; cancel finishes without setting
 * a result. Any type other than HEIGHT_KEY is treated as weight, and any unit other than the
 * feet-inch or kg constants falls back to centimetres or lbs.
 */
package com.velvinex.life.home.clinicalprofile

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import com.velvinex.life.ViewIds
import com.velvinex.life.ui.view.BaseBottomScreen
import com.brinerio.models.HeightData
import vigo.life.android.R

class BottomHeightScreen : BaseBottomScreen() {


    /**
     * The setters are empty; the sheet, header and overlay views are always looked up by id
     * through the getters, so the layout must contain those ids.
     */
    override fun setSheetLayout(sheetLayout: RelativeLayout?) {

    }

    override fun getSheetLayout(): RelativeLayout? {
       return findViewById(R.id.number_picker_bottom_sheet_widget)
    }

    override fun setHeaderLayout(headerLayout: LinearLayout?) {

    }

    override fun getHeaderLayout(): LinearLayout? {
        return findViewById(R.id.number_picker_bottom_scale)

    }

    override fun setOverlayLayout(overlayLayout: RelativeLayout?) {

    }

    override fun getOverlayLayout(): RelativeLayout? {
        return findViewById(R.id.number_picker_bottom_sheet_parent)

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView comes before every findViewById below, which would otherwise return null.
        setContentView(R.layout.bottom_sheet_height_layout)
        showScreen()

        val cancelBtn = findViewById<RelativeLayout>(R.id.cancel_btn)!!
        val okBtn = findViewById<RelativeLayout>(R.id.ok_btn)!!

        // The request bundle is required; an intent without REQUEST_DATA_KEY fails here with a
        // NullPointerException.
        val requestBundle = intent.getBundleExtra(REQUEST_DATA_KEY)!!
        val type = requestBundle.getString(TYPE_KEY)
        val units = requestBundle.getString(UNITS_KEY)

        // set max values for height and weight pickers
        findViewById<NumberPicker>(ViewIds.Ids.inches_picker).maxValue = 11
        // Minimums stay at the NumberPicker default of 0, giving ranges of 0–11 inches, 0–330 cm,
        // 0–10 ft, 0–150 kg and 0–400 lbs.
        findViewById<NumberPicker>(ViewIds.Ids.centimeter_picker).maxValue = 330
        findViewById<NumberPicker>(ViewIds.Ids.feet_picker).maxValue = 10
        findViewById<NumberPicker>(ViewIds.Ids.kg_picker).maxValue = 150
        findViewById<NumberPicker>(ViewIds.Ids.lbs_picker).maxValue = 400

        //set headline
        if (isHeightPicker(type)) {
            findViewById<TextView>(ViewIds.Ids.picker_title).text = getString(R.string.height)
        } else {
            findViewById<TextView>(ViewIds.Ids.picker_title).text = getString(R.string.weight)
        }

        //load current data in pickers
        if (isHeightPicker(type)) {
            if (isFeetInchUnit(units)) {
                // HeightData is read with the typed getParcelable from API 33 on, and with the
                // deprecated untyped call below that.
                val heightData = if (Build.VERSION.SDK_INT >= 33) {
                    requestBundle.getParcelable(
                        PICKER_DATA_KEY,
                        HeightData::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    requestBundle.getParcelable<HeightData>(PICKER_DATA_KEY)
                }
                // feet and inches are strings parsed with toInt, so non-numeric text throws.
                // Inches are used only when feet is positive: feet "0" with inches "8" shows the
                // default of 5 ft 0 in.
                if (heightData != null && heightData.feet.toInt() > 0) {
                    findViewById<NumberPicker>(ViewIds.Ids.feet_picker).value = heightData.feet.toInt()
                    findViewById<NumberPicker>(ViewIds.Ids.inches_picker).value = heightData.inches.toInt()
                } else {
                    findViewById<NumberPicker>(ViewIds.Ids.feet_picker).value = DEFAULT_FEET
                    findViewById<NumberPicker>(ViewIds.Ids.inches_picker).value = DEFAULT_INCHES
                }
            } else {
                // getInt yields 0 when the key is missing or holds a non-Int value, and that
                // selects the 150 cm default; the value returned on OK is a String.
                if (requestBundle.getInt(PICKER_DATA_KEY) > 0) {
                    findViewById<NumberPicker>(ViewIds.Ids.centimeter_picker).value = requestBundle.getInt(PICKER_DATA_KEY)
                } else {
                    findViewById<NumberPicker>(ViewIds.Ids.centimeter_picker).value = DEFAULT_HEIGHT_CM
                }
            }
        } else {
            if (isWeightKgUnit(units)) {
                // The default string applies only when the key is absent. A value that is present
                // must be a whole number, because toInt throws on text like "70.5"; an empty
                // string falls back to 70.
                val weight = requestBundle.getString(PICKER_DATA_KEY, "${DEFAULT_WEIGHT_KG}")
                if (!TextUtils.isEmpty(weight)) {
                    if (weight!!.toInt() > 0) {
                        // Kg is the only picker whose maximum grows to fit the incoming value: a
                        // stored 180 raises maxValue from 150 to 180 before the value is set,
                        // while lbs stays capped at 400.
                        findViewById<NumberPicker>(ViewIds.Ids.kg_picker).apply { maxValue = maxOf(maxValue, weight.toInt()) }
                        findViewById<NumberPicker>(ViewIds.Ids.kg_picker).value = weight.toInt()
                    } else {
                        findViewById<NumberPicker>(ViewIds.Ids.kg_picker).value = DEFAULT_WEIGHT_KG
                    }
                } else {
                    findViewById<NumberPicker>(ViewIds.Ids.kg_picker).value = DEFAULT_WEIGHT_KG
                }
            } else {
                val weight = requestBundle.getString(PICKER_DATA_KEY, "${DEFAULT_WEIGHT_LBS}")
                if (!TextUtils.isEmpty(weight)) {
                    if (weight!!.toInt() > 0) {
                        findViewById<NumberPicker>(ViewIds.Ids.lbs_picker).value = weight.toInt()
                    } else {
                        findViewById<NumberPicker>(ViewIds.Ids.lbs_picker).value = DEFAULT_WEIGHT_LBS
                    }
                } else {
                    findViewById<NumberPicker>(ViewIds.Ids.lbs_picker).value = DEFAULT_WEIGHT_LBS
                }
            }
        }

        // Only the chosen layout is set to VISIBLE; the other layouts keep the visibility given in
        // the layout XML.
        if (isHeightPicker(type)) {
            if (isFeetInchUnit(units)) {
                findViewById<LinearLayout>(ViewIds.Ids.feet_inch_layout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(ViewIds.Ids.centimeter_layout).visibility = View.VISIBLE
            }
        } else {
            if (isWeightKgUnit(units)) {
                findViewById<LinearLayout>(ViewIds.Ids.kg_layout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(ViewIds.Ids.lbs_layout).visibility = View.VISIBLE
            }
        }

        okBtn.setOnClickListener {
            onOkClicked(type, units, it)
        }
        cancelBtn.setOnClickListener {
            onCancelClicked(it)
        }
    }

    private fun isFeetInchUnit(units: String?): Boolean {
        return (units != null && (units == FEET_INCH_UNIT))
    }

    private fun isWeightKgUnit(units: String?): Boolean {
        return (units != null && (units == KG_UNIT))
    }

    private fun isHeightPicker(type: String?): Boolean {
        return (type != null && (type == HEIGHT_KEY))
    }

    /**
     * The response unit is always one of the four constants, picked by the same checks as in
     * onCreate. Feet-inch height goes back as a HeightData parcelable; every other value goes back
     * as the picker number in a String, so a kg picker at 72 returns "72".
     */
    private fun onOkClicked(type: String?, units: String?, view: View) {
        val param = Bundle()
        if (isHeightPicker(type)) {
            if (isFeetInchUnit(units)) {
                param.putString(UNITS_KEY, FEET_INCH_UNIT)
                param.putParcelable(PICKER_DATA_KEY,
                        HeightData(
                                "${findViewById<NumberPicker>(ViewIds.Ids.feet_picker).value}",
                                "${findViewById<NumberPicker>(ViewIds.Ids.inches_picker).value}"
                        )
                )
            } else {
                param.putString(UNITS_KEY, CENTIMETER_UNIT)
                param.putString(
                        PICKER_DATA_KEY,
                        "${findViewById<NumberPicker>(ViewIds.Ids.centimeter_picker).value}"
                )
            }
        } else {
            if (isWeightKgUnit(units)) {
                param.putString(UNITS_KEY, KG_UNIT)
                param.putString(
                        PICKER_DATA_KEY,
                        "${findViewById<NumberPicker>(ViewIds.Ids.kg_picker).value}"
                )
            } else {
                param.putString(UNITS_KEY, LBS_UNIT)
                param.putString(
                        PICKER_DATA_KEY,
                        "${findViewById<NumberPicker>(ViewIds.Ids.lbs_picker).value}"
                )
            }
        }
        // The request type is echoed back unchanged, including null when the request had none.
        param.putString(TYPE_KEY, type)
        val intent = Intent().putExtra(RESPONSE_DATA_KEY, param)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onCancelClicked(view: View) {
        // Finishing without setResult leaves the caller with the default RESULT_CANCELED and no
        // data.
        finish()
    }
    /**
     * Callers build the request and read the response with these keys; only HEIGHT_KEY is compared
     * here, so any other type value selects weight mode.
     */
    companion object {
        const val REQUEST_DATA_KEY = "number_picker_request_data"
        const val RESPONSE_DATA_KEY = "number_picker_response_data"
        const val TYPE_KEY = "number_picker_type"
        const val HEIGHT_KEY = "number_picker_height"
        const val WEIGHT_KEY = "number_picker_weight"
        const val UNITS_KEY = "number_picker_units"
        const val PICKER_DATA_KEY = "number_picker_data"

        // units
        const val CENTIMETER_UNIT = "height_in_centimeter"
        const val FEET_INCH_UNIT = "height_in_feet_inch"
        const val KG_UNIT = "weight_in_kgs"
        const val LBS_UNIT = "weight_in_lbs"

        // default values
        const val DEFAULT_HEIGHT_CM = 150
        const val DEFAULT_FEET = 5
        const val DEFAULT_INCHES = 0
        const val DEFAULT_WEIGHT_KG = 70
        const val DEFAULT_WEIGHT_LBS = 100
    }

}
