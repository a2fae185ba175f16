/*
 * Shows a full-screen Amazon Prime Student promotion built from two intent extras: a country code
 * and a PromoRegistry.PromoContentType. onCreate reads both through lazy properties and closes the
 * screen at once if either is missing. Otherwise it builds a PromoDisplay and renders it with
 * PrimeStudentColumn. The call-to-action button opens the promo's tagged link in whichever app
 * handles ACTION_VIEW and logs analytics events, while the secondary button leaves through the
 * back dispatcher. Events go through handler.logEvent, and the missing-extra case goes to
 * AnalyticsHandler.logMessage instead.
 */
package xyz.oblafen.phywiz.calc.ads

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.oblafen.phywiz.calc.BaseActivity
import xyz.oblafen.phywiz.calc.ColorRes
import xyz.oblafen.phywiz.calc.handlers.AnalyticsHandler

/**
 * The label of the promo screen's close button.
 */
@Composable
fun ModalButton() {
    Text(text = "No thanks", fontSize = 16.sp)
}

/**
 * Shows an Amazon promotion for the country and promo content type passed in the intent extras.
 */
class AmazonAdActivity : BaseActivity() {

    /**
     * Read lazily, on first use in onCreate, when the launching intent is available; it is null
     * when the extra is absent.
     */
    private val countryCode by lazy { intent.getStringExtra("countryCode") }

    private val promoContentType by lazy {
        // API 33 and later use the typed overload. Older versions use the untyped call and a
        // nullable cast, which yields null when the extra is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("promoContentType", PromoRegistry.PromoContentType::class.java)
        } else {
            intent.getSerializableExtra("promoContentType") as PromoRegistry.PromoContentType?
        }
    }

    /**
     * Lays out, top to bottom and centred, the logo, title, promo text, image, call-to-action
     * button and dismiss button, all drawn from the given PromoDisplay.
     */
    @Composable
    private fun PrimeStudentColumn(promo: PromoDisplay) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // heightIn caps the logo at 312dp, and ContentScale.Fit keeps its aspect ratio within
            // the full width.
            Image(
                painter = painterResource(id = promo.logoRes),
                contentDescription = "Logo for Amazon Prime Student",
                modifier = Modifier
                    .heightIn(max = 312.dp)
                    .fillMaxWidth()
                    .padding(bottom = 40.dp),
                contentScale = ContentScale.Fit
            )
            Text(
                text = promo.title,
                modifier = Modifier.padding(bottom = 8.dp),
                color = colorResource(id = ColorRes.text),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                text = promo.promoText,
                color = colorResource(id = ColorRes.text),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = TextStyle(
                    lineHeight = 20.sp,
                )
            )
            Image(
                painter = painterResource(id = promo.imageRes),
                contentDescription = "Logo for Amazon Prime Student",
                modifier = Modifier
                    .heightIn(max = 360.dp)
                    .fillMaxWidth(),
                contentScale = ContentScale.Fit
            )
            // A click logs two events in order: open_amazon_ad_cta inside openAdLink before the
            // link opens, then click_amazon_ad after startActivity returns.
            Button(
                onClick = {
                    openAdLink(promo.taggedLink)
                    handler.logEvent("click_amazon_ad")
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = ColorRes.accent),
                    contentColor = Color.White
                )
            ) {
                Text(text = promo.ctaText, fontSize = 20.sp)
            }
            // Goes through the back dispatcher, so it behaves like the system back gesture,
            // including any registered back callbacks.
            Button(
                onClick = {
                    onBackPressedDispatcher.onBackPressed()
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = colorResource(id = ColorRes.textSecondary)
                )
            ) {
                ModalButton()
            }
        }
    }

    /**
     * Starts an implicit ACTION_VIEW intent for the link, so the system picks the browser or app
     * that handles the URI.
     */
    private fun openAdLink(link: String) {
        handler.logEvent("open_amazon_ad_cta")
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val country = countryCode
        val contentType = promoContentType

        if (country == null || contentType == null) {
            AnalyticsHandler.logMessage(
                "AmazonAdActivity",
                "Invalid country code or promo content type $country $contentType"
            )
            // Finishing here skips setContent and the "view_amazon_ad" event, so a view is logged
            // only when both extras are present, and no blank screen is left behind.
            finish()
            return
        }
        // Built only after both extras are confirmed non-null; it supplies every resource id, text
        // and link the column shows.
        val promo = PromoDisplay(country, contentType)

        // Logged on each onCreate that reaches this point, so a recreated activity logs another
        // view.
        handler.logEvent("view_amazon_ad")
        setContent {
            PrimeStudentColumn(promo)
        }
    }
}
