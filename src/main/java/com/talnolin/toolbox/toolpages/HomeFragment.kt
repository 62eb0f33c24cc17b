/*
 * Runs the home screen, which has a three-page weather pager with a row of indicator dots and a
 * single-page tool pager. onViewCreated builds the weather pager around the shared homeWeather
 * bean, then the tool pager, then starts a one-shot location request. The location callback sets
 * locationQuery to either coordinates or the last city name and calls loadWeather. loadWeather
 * fetches on an IO thread, then on the main thread copies the result into that same bean and calls
 * notifyDataSetChanged. The adapter then rebuilds its pages from the updated bean. The weather
 * subscriptions and the location client are released in onDestroyView.
 */
package com.talnolin.toolbox.toolpages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.talnolin.model.bean.HomeWeatherBean
import com.talnolin.toolbox.R
import com.talnolin.toolbox.api.WeatherApiProvider
import com.talnolin.toolbox.request.HomeWeatherReq
import app.lut.common.view.setGone
import com.common.base.utils.ToastUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class HomeFragment : Fragment() {
    /**
     * Fallback query used when a location fix fails. A successful fix overwrites it with the
     * located city, so a later failure reuses the last good city rather than the default.
     */
    private var cityName: String = "杭州"
    /**
     * Text sent in HomeWeatherReq. It is either a city name or "longitude,latitude".
     */
    private var locationQuery: String = "杭州"
    private lateinit var toolPageAdapter: ToolPagerAdapter
    private lateinit var weatherVpAdapter: WeatherPagerAdapter
    /**
     * Index i is the dot for weather page i, because onPageSelected indexes this list directly by
     * page position.
     */
    private var weatherPageDots = ArrayList<ImageView>()
    /**
     * The same instance is handed to WeatherPagerAdapter, so loadWeather changes its fields in
     * place. Assigning a new bean here would leave the adapter showing stale data.
     */
    private var homeWeather = HomeWeatherBean()
    private lateinit var locationClient: AMapLocationClient
    private lateinit var locationOption: AMapLocationClientOption
    /**
     * Holds every weather request. Clearing it in onDestroyView disposes pending requests, so a
     * late response no longer runs the UI update against a destroyed view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Each call adds one subscription. On error it only shows a toast and leaves the bean
     * unchanged, so the pages keep their previous values.
     */
    private fun loadWeather() {
        WeatherApiProvider.getService()
            .getHomeWeather(
                HomeWeatherReq(
                    locationQuery
                )
            )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { ToastUtils.show(getString(R.string.lut_network_error)) },
                onComplete = {}
            ) {
                // 接收到结果后，更新UI
                homeWeather.temp = it.temp
                homeWeather.pmDate = it.pmDate
                homeWeather.weatherUrl = it.weatherUrl
                homeWeather.weatherDesc = it.weatherDesc
                homeWeather.weatherLocation = it.weatherLocation
                homeWeather.sunRaise = it.sunRaise
                homeWeather.sunSet = it.sunSet
                homeWeather.moonRaise = it.moonRaise
                homeWeather.moonSet = it.moonSet

                // The list is cleared before refilling so days from an earlier response are not
                // kept alongside the new ones, and the list object shared with the adapter stays
                // the same.
                homeWeather.featureWeatherList.clear()
                homeWeather.featureWeatherList.addAll(it.featureWeatherList)

                // Because the adapter's getItemPosition returns POSITION_NONE, this makes the
                // ViewPager destroy and re-create all three pages, which re-read the bean.
                weatherVpAdapter.notifyDataSetChanged()
            }.addTo(disposables)
    }

    /**
     * The dot row is hidden because ToolPagerAdapter has a single page. The page listener below
     * has empty callbacks.
     */
    private fun setupToolPager() {
        requireView().findViewById<LinearLayout>(R.id.ll_home_tool_page_dot).setGone()

        // The !! throws if the fragment is detached. It is only called from onViewCreated, where a
        // context exists.
        toolPageAdapter = ToolPagerAdapter(context!!, childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.vp_home_tool_page).adapter = toolPageAdapter

        requireView().findViewById<ViewPager>(R.id.vp_home_tool_page).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int

            ) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    // 构造天气页的圆点
    private fun setupWeatherPager() {
        // Clears the container and the list so dots from an earlier layout are neither shown twice
        // nor highlighted in place of the new ones.
        requireView().findViewById<LinearLayout>(R.id.ll_home_weather_dot).removeAllViews()
        weatherPageDots.clear()
        // One dot per weather page; WeatherPagerAdapter has 3. Fewer dots would make
        // weatherPageDots[position] go out of range.
        for (i in 0..2) {
            val v = ImageView(context)

            // Every dot starts in the unselected style; page 0 is highlighted at the end of this
            // method.
            v.setBackgroundResource(R.drawable.shape_home_weather_dot_false)
            val lP = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            if (i > 0) {
                // Puts a 20 px gap (raw pixels, not dp) before every dot except the first.
                lP.leftMargin = 20
            }
            v.layoutParams = lP

            weatherPageDots.add(v)
            requireView().findViewById<LinearLayout>(R.id.ll_home_weather_dot).addView(v)
        }

        weatherVpAdapter = WeatherPagerAdapter(
            context!!,
            homeWeather
        )

        requireView().findViewById<ViewPager>(R.id.vp_home_weather).adapter = weatherVpAdapter
        requireView().findViewById<ViewPager>(R.id.vp_home_weather).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            // Resets all dots and then highlights the selected one. The position is 0 to 2,
            // matching the three dots.
            override fun onPageSelected(position: Int) {
                for (d in weatherPageDots) {
                    d.setBackgroundResource(R.drawable.shape_home_weather_dot_false)
                }
                weatherPageDots[position].setBackgroundResource(R.drawable.shape_home_weather_dot_true)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int

            ) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        // The initial page is highlighted here because onPageSelected is not called for the page
        // shown first.
        weatherPageDots[0].setBackgroundResource(R.drawable.shape_home_weather_dot_true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Creates a new client on each call and requests a single high-accuracy fix with address data.
     * The listener decides the query and calls loadWeather.
     */
    fun startLocation() {
        //初始化client
        locationClient = AMapLocationClient(requireContext())
        locationOption = AMapLocationClientOption()
        // 设置定位监听
        locationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(newLocation: AMapLocation?) {
                if (newLocation != null) {
                    // LOCATION_SUCCESS is a good fix; any other code falls back to the last known
                    // city name. A null location loads nothing.
                    if (newLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                        // Longitude comes first, for example "120.15,30.28".
                        locationQuery =
                            newLocation.longitude.toString() + "," + newLocation.latitude.toString()
                        cityName = newLocation.city
                        loadWeather()
                    } else {
                        locationQuery = cityName
                        loadWeather()
                    }
                }
            }
        }
        )

        // Address data is requested so that newLocation.city is filled in for the success branch.
        locationOption.setNeedAddress(true)
        //设置是否只定位一次
        locationOption.setOnceLocation(true)
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔
        locationOption.interval = 2000
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption)
        //启动定位
        locationClient.startLocation()
    }

    /**
     * setupWeatherPager must run before startLocation. The location callback leads to loadWeather,
     * whose result handler uses the lateinit weatherVpAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupWeatherPager()
        setupToolPager()
        startLocation()
    }

    override fun onResume() {
        super.onResume()
    }

    // onViewCreated starts both again for a new view.
    override fun onDestroyView() {
        super.onDestroyView()
        // locationClient is lateinit. It is always set here, because onViewCreated calls
        // startLocation before this can run.
        locationClient.onDestroy()
        disposables.clear()
    }
}
