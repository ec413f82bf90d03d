/*
 * Turns Play Billing SkuDetails into a ProductInfo holding the store currency and price, a month
 * count and a USD list price. It then turns that into Segment Properties, either in a plain
 * product shape or in the purchase shape used by the checkout and order events. The USD price
 * comes from a table of known SKUs, with a default per subscription period when the SKU is not
 * listed.
 */
package com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics;

import com.android.billingclient.api.SkuDetails;
import com.segment.analytics.Properties;

public class SegmentUtils {

    private static final String TAG = SegmentUtils.class.getSimpleName();

    public static ProductInfo getProductInfoFromSku(SkuDetails skuDetails) {
        ProductInfo productInfo = new ProductInfo();
        // A null SkuDetails gives an empty ProductInfo: null strings and zero numbers.
        if (skuDetails == null)
            return productInfo;

        productInfo.currency = skuDetails.getPriceCurrencyCode();
        productInfo.displayPrice = skuDetails.getPrice();
        // Divides by a double so the fraction survives: 89990000 micros gives 89.99, where integer
        // division would give 89.
        productInfo.price = skuDetails.getPriceAmountMicros() / 1000000.0;
        productInfo.SKU = skuDetails.getSku();

        double usdPrice = 0;
        // An unlisted SKU leaves usdPrice at 0 so the period switch below can supply a default.
        switch (productInfo.SKU) {
            case "7day_trial_12month_8999_2019":
                usdPrice = 89.99;
                break;

            case "7day_trial_12month_3499_sa":
                usdPrice = 34.99;
                break;

            case "7day_trial_1month_1499":
                usdPrice = 14.99;
                break;

            case "7day_trial_1month_399_sa":
                usdPrice = 3.99;
                break;

            case "7day_trial_3month_999_sa":
                usdPrice = 9.99;
                break;

            // Premium
            case "prem_7day_trial_3month_3499":
                usdPrice = 34.99;
                break;
            case "prem_7day_trial_12month_11999":
                usdPrice = 119.99;
                break;
        }

        // Maps the period code to a month count and fills in a default USD price only when the SKU
        // table found none. An unlisted three-month SKU gets 34.99 and 3 months, while
        // "7day_trial_1month_399_sa" keeps 3.99. P6M has no default price, and any other code
        // leaves the duration at 0.
        switch (skuDetails.getSubscriptionPeriod()) {
            case "P1M":
                if (usdPrice == 0)
                    usdPrice = 14.99;
                productInfo.subscriptionDurationInMonths = 1;
                break;
            case "P6M":
                productInfo.subscriptionDurationInMonths = 6;
                break;
            case "P3M":
                if (usdPrice == 0)
                    usdPrice = 34.99;
                productInfo.subscriptionDurationInMonths = 3;
                break;
            case "P1Y":
                if (usdPrice == 0)
                    usdPrice = 89.99;
                productInfo.subscriptionDurationInMonths = 12;
                break;
        }
        productInfo.usdPrice = usdPrice;

        return productInfo;
    }


    /**
     * Leaves out zero or null fields. It uses the store price and currency, not usdPrice, so a
     * null ProductInfo or an empty one gives empty properties.
     */
    public static Properties getPropertiesFromProductInfo(ProductInfo productInfo) {
        Properties properties = new Properties();
        if (productInfo == null)
            return properties;

        if (productInfo.subscriptionDurationInMonths != 0) {
            properties.putValue("quantity", productInfo.subscriptionDurationInMonths);
        }
        if (productInfo.SKU != null) {
            properties.putSku(productInfo.SKU);
        }
        if (productInfo.price != 0) {
            properties.putPrice(productInfo.price);
        }
        if (productInfo.currency != null) {
            properties.putCurrency(productInfo.currency);
        }
        return properties;
    }

    /**
     * productInfo must be non-null. The result is always in USD, with usdPrice as both the total
     * and the single product's price. A 12-month plan at 89.99 gives total 89.99 and one product
     * with quantity 12, term month and price 89.99.
     */
    static Properties getPurchaseFormattedProperties(ProductInfo productInfo) {
        Properties[] productsROList = new Properties[1];
        productsROList[0] = new Properties()
                .putSku(productInfo.SKU)
                .putValue("quantity", productInfo.subscriptionDurationInMonths)
                .putValue("term", "month")
                .putPrice(productInfo.usdPrice)
                .putCurrency("USD");

        return new Properties()
                .putTotal(productInfo.usdPrice)
                .putCurrency("USD")
                .putValue("products", productsROList);
    }


    /**
     * The private constructor means only SegmentUtils creates instances; after that, callers can
     * change the public fields.
     */
    public static class ProductInfo {
        public String currency;
        public double price;
        /**
         * This formatted store price is not used by either Properties builder.
         */
        public String displayPrice;
        public String SKU;
        public int subscriptionDurationInMonths;
        /**
         * Stays 0 when neither the SKU table nor the period default matched, and then reaches
         * purchase events as a 0 total.
         */
        public double usdPrice;

        private ProductInfo() {
        }
    }
}
