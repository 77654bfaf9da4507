package nz.co.obretor.ondemand.common.analytics

import com.segment.analytics.Properties

// Looks the property up under its v1 key first, falling back to its v2 key.
operator fun Properties.get(property: AnalyticsProperty): Any? = get(property.v1) ?: get(property.v2)
