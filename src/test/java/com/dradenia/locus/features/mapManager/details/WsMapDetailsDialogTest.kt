package com.dradenia.locus.features.mapManager.details

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.MapPickerLauncher
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.maps.services.Type
import com.sun.net.httpserver.HttpServer
import o.CrsHelper
import o.FetchResult
import o.MapManagerActivity
import o.MapProviderManager
import o.WmsMapArgs
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * The detail of a web map service, opened over the map manager for a map of a service added to the
 * web map client (served on this machine): a WMTS service's provider, web page, terms of use, fees
 * and description, and a WMS service's contact, address, phone, e-mail and fees, read from their
 * capabilities.
 */
@RunWith(RobolectricTestRunner::class)
class WsMapDetailsDialogTest {

    private lateinit var server: HttpServer
    private var screen: MapManagerActivity? = null

    @Before
    fun setUp() {
        CrsHelper.getManager().repository = null
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        answer("/wmts") { WMTS.replace("@URL@", url("/wmts")) }
        answer("/wms") { WMS.replace("@URL@", url("/wms")) }
        server.start()
    }

    private fun answer(path: String, body: () -> String) {
        server.createContext(path) { ex ->
            val bytes = body().toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /** Texts of the dialog shown for a map of the service of [type] added at [path]. */
    private fun detailTexts(type: Type, path: String): List<String> {
        assertTrue(MapProviderManager.manager(type).addMap(url(path), silentMode = false) is FetchResult.Success)
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        MapPickerLauncher.launch(main, -1L)
        val act = Robolectric.buildActivity(MapManagerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        screen = act
        WsMapDetailsDialog.launch(act, WmsMapArgs(type, url(path), "ortho", "Orthophoto", "Service"))
        ShadowLooper.idleMainLooper()
        val dialog = act.supportFragmentManager.findFragmentByTag("DIALOG_TAG_WS_MAP_DETAIL") as DialogFragment
        return ArrayList<String>().also { collectTexts(dialog.requireDialog().window!!.decorView, it) }
    }

    @Test
    fun wmtsServiceProviderTermsAndFeesShown() {
        val texts = detailTexts(Type.WMTS, "/wmts")
        for (t in listOf("Test WMTS", "ACME Mapping", "https://acme.test", "https://acme.test/terms",
                "Free for non-commercial use", "Aerial images of the valley")) {
            assertTrue("$t in $texts", texts.contains(t))
        }
    }

    @Test
    fun wmsServiceContactAndFeesShown() {
        val texts = detailTexts(Type.WMS, "/wms")
        for (t in listOf("Valley WMS", "Jane Doe", "Valley Survey", "Main Street 1", "Springfield",
                "+1 555 0100", "maps@valley.test", "None")) {
            assertTrue("$t in $texts", texts.contains(t))
        }
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        if (view is TextView && view.visibility == View.VISIBLE) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }

    @After
    fun tearDown() {
        screen?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.forEach { it.dismissAllowingStateLoss() }
        ShadowLooper.idleMainLooper()
        server.stop(0)
        for (type in listOf(Type.WMS, Type.WMTS)) {
            val manager = MapProviderManager.manager(type)
            for (item in ArrayList(manager.providerList())) manager.removeProvider(item, false, false)
        }
    }

    private companion object {
        const val SCALE_0 = 559082264.0287178

        val WMTS = """<?xml version="1.0" encoding="UTF-8"?>
<Capabilities xmlns="http://www.opengis.net/wmts/1.0" xmlns:ows="http://www.opengis.net/ows/1.1" xmlns:xlink="http://www.w3.org/1999/xlink" version="1.0.0">
<ows:ServiceIdentification><ows:Title>Test WMTS</ows:Title><ows:Abstract>Aerial images of the valley</ows:Abstract>
<ows:Fees>Free for non-commercial use</ows:Fees><ows:AccessConstraints>https://acme.test/terms</ows:AccessConstraints></ows:ServiceIdentification>
<ows:ServiceProvider><ows:ProviderName>ACME Mapping</ows:ProviderName><ows:ProviderSite xlink:href="https://acme.test"/></ows:ServiceProvider>
<ows:OperationsMetadata>
<ows:Operation name="GetCapabilities"><ows:DCP><ows:HTTP><ows:Get xlink:href="@URL@"/></ows:HTTP></ows:DCP></ows:Operation>
</ows:OperationsMetadata>
<Contents>
<Layer><ows:Title>Orthophoto</ows:Title><ows:Identifier>ortho</ows:Identifier>
<Style isDefault="true"><ows:Identifier>default</ows:Identifier></Style><Format>image/png</Format>
<TileMatrixSetLink><TileMatrixSet>gm</TileMatrixSet></TileMatrixSetLink>
<ResourceURL format="image/png" resourceType="tile" template="@URL@/{TileMatrix}/{TileRow}/{TileCol}.png"/>
</Layer>
<TileMatrixSet><ows:Identifier>gm</ows:Identifier><ows:SupportedCRS>urn:ogc:def:crs:EPSG::3857</ows:SupportedCRS>
<TileMatrix><ows:Identifier>m5</ows:Identifier><ScaleDenominator>${SCALE_0 / 32}</ScaleDenominator>
<TopLeftCorner>-20037508.3428 20037508.3428</TopLeftCorner><TileWidth>256</TileWidth><TileHeight>256</TileHeight>
<MatrixWidth>32</MatrixWidth><MatrixHeight>32</MatrixHeight></TileMatrix>
</TileMatrixSet>
</Contents>
</Capabilities>
"""

        const val ONLINE = "<DCPType><HTTP><Get><OnlineResource xmlns:xlink=\"http://www.w3.org/1999/xlink\" xlink:href=\"@URL@\"/></Get></HTTP></DCPType>"

        const val WMS = """<?xml version="1.0" encoding="UTF-8"?>
<WMS_Capabilities version="1.3.0" xmlns="http://www.opengis.net/wms">
<Service><Name>WMS</Name><Title>Valley WMS</Title>
<ContactInformation><ContactPersonPrimary><ContactPerson>Jane Doe</ContactPerson><ContactOrganization>Valley Survey</ContactOrganization></ContactPersonPrimary>
<ContactAddress><AddressType>postal</AddressType><Address>Main Street 1</Address><City>Springfield</City><StateOrProvince>Oregon</StateOrProvince><PostCode>97477</PostCode><Country>USA</Country></ContactAddress>
<ContactVoiceTelephone>+1 555 0100</ContactVoiceTelephone><ContactElectronicMailAddress>maps@valley.test</ContactElectronicMailAddress></ContactInformation>
<Fees>None</Fees></Service>
<Capability>
<Request><GetCapabilities><Format>text/xml</Format>$ONLINE</GetCapabilities><GetMap><Format>image/png</Format>$ONLINE</GetMap></Request>
<Layer><Title>Valley maps</Title><CRS>EPSG:3857</CRS>
<EX_GeographicBoundingBox><westBoundLongitude>-180</westBoundLongitude><eastBoundLongitude>180</eastBoundLongitude><southBoundLatitude>-85</southBoundLatitude><northBoundLatitude>85</northBoundLatitude></EX_GeographicBoundingBox>
<Layer queryable="0"><Name>ortho</Name><Title>Orthophoto</Title></Layer></Layer>
</Capability>
</WMS_Capabilities>
"""
    }
}
