/*
 * Builds three weather pages from a HomeWeatherBean. Page 0 shows current conditions, page 1 shows
 * a row of forecast days, and page 2 shows sun and moon arcs. Each page is inflated fresh in
 * instantiateItem from the bean's current values, and the returned view itself serves as the page
 * key. Since getItemPosition returns POSITION_NONE, notifyDataSetChanged drops and rebuilds every
 * page. That rebuild is how changes that HomeFragment makes to the shared bean reach the screen.
 */
package com.talnolin.toolbox.toolpages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.talnolin.model.bean.HomeWeatherBean
import com.talnolin.toolbox.R
import com.talnolin.toolbox.widget.skyview.SunView
import com.common.base.utils.DateUtils
import com.common.base.utils.DisplayUtils
import com.common.base.utils.ImageLoader
import java.text.SimpleDateFormat
import java.util.Locale

class WeatherPagerAdapter(val context: Context, var homeWeatherData: HomeWeatherBean) :
    PagerAdapter() {
    /**
     * Both arcs receive their rise time, their set time and the current time as "HH:mm", so the
     * current position is computed only when the page is built.
     */
    private fun createSunView(): View {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(
            R.layout.layout_home_weather_sun, null, false
        )

        val sunView = view.findViewById<SunView>(R.id.sv_home_weather_sun)
        sunView.setTimes(
            homeWeatherData.sunRaise,
            homeWeatherData.sunSet,
            DateUtils.formatNow("HH:mm")
        )

        val moonView = view.findViewById<SunView>(R.id.sv_home_weather_moon)
        moonView.setTimes(
            homeWeatherData.moonRaise,
            homeWeatherData.moonSet,
            DateUtils.formatNow("HH:mm")
        )

        return view
    }

    private fun createMainView(): View {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(
            R.layout.layout_home_weather_main, null, false
        )
        val tvTime = view.findViewById<TextView>(R.id.tv_home_weather_pm_date)

        // The pattern gives an AM/PM marker, a 12-hour time and month/day, for example "PM 03:05 |
        // 06月12日 ". Locale.ENGLISH keeps the marker as AM/PM. KK runs 0 to 11, so noon shows as
        // "PM 00:00". The weekday is derived from the current time in epoch seconds, passed as a
        // string.
        tvTime.text = "${DateUtils.formatNowWith(SimpleDateFormat("aa KK:mm | MM月dd日 ", Locale.ENGLISH))}${
            DateUtils.weekdayOf(
                (System.currentTimeMillis() / 1000).toString()
            )
        } "

        val tvWeatherDescLocation = view.findViewById<TextView>(R.id.tv_home_weather_we_loc)
        tvWeatherDescLocation.text =
            "${homeWeatherData.weatherDesc} ${homeWeatherData.weatherLocation}"

        val tvTemp = view.findViewById<TextView>(R.id.tv_home_weather_temp)
        tvTemp.text = "${homeWeatherData.temp}℃"

        val ivWeather = view.findViewById<SimpleDraweeView>(R.id.sdv_home_weather_icon)
        ImageLoader.loadImage(
            ivWeather,
            homeWeatherData.weatherUrl
        )

        return view
    }

    /**
     * Builds one cell per forecast day. An empty list yields an empty row.
     */
    private fun createFeatureView(): View {
        val lWeatherFeature = LinearLayout(context)
        lWeatherFeature.orientation = LinearLayout.HORIZONTAL
        lWeatherFeature.removeAllViews()

        homeWeatherData.featureWeatherList.forEachIndexed { index, day ->
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(
                R.layout.item_feature_weather_single, null, false
            )

            // Zero width with weight 1 makes every cell equally wide. Each cell gets a 20 dp start
            // margin, and only the last cell gets a 20 dp end margin, so both edges and every gap
            // are 20 dp.
            val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.weight = 1.0F
            layoutParams.marginStart = DisplayUtils.dpToPx(context, 20)

            if (index == homeWeatherData.featureWeatherList.size - 1) layoutParams.marginEnd =
                DisplayUtils.dpToPx(context, 20)

            view.layoutParams = layoutParams

            var tvDay = view.findViewById<TextView>(R.id.tv_feature_weather_date)
            tvDay.text = DateUtils.formatFeatureDate(day.date)

            var tvTemp = view.findViewById<TextView>(R.id.tv_feature_weather_temp)
            tvTemp.text = "${day.temp}℃"

            var ivWeather = view.findViewById<SimpleDraweeView>(R.id.sdv_feature_weather_icon)
            ImageLoader.loadImage(
                ivWeather,
                day.weatherUrl
            )

            lWeatherFeature.addView(view)
        }

        return lWeatherFeature
    }

    /**
     * The object is the View that instantiateItem returned for this position.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Positions above 2 fall back to the main view; getCount returns 3, so the ViewPager only
     * requests positions 0 to 2.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view: View? = null
        when (position) {
            0 -> {
                view = createMainView()
            }

            1 -> {
                view = createFeatureView()
            }

            2 -> {
                view = createSunView()
            }

            else -> {
                view = createMainView()
            }
        }

        container.addView(view)
        return view
    }

    /**
     * Works by identity because instantiateItem returns the page view itself as the key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return 3
    }

    /**
     * Returning POSITION_NONE marks every page as stale, so each notifyDataSetChanged rebuilds all
     * pages from the bean.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
