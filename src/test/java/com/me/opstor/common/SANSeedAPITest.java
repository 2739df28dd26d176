/*
 * Checks the catalogue lookups of SANSeedAPI against the entries that SANSeedParser loads once
 * before the tests. Lookups are made by model id, by template name or by category. The tests cover
 * a fully described model, a model with no data modeller, and unknown ids and names.
 */
package com.me.opstor.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SANSeedAPITest {

    /**
     * Runs once for the class, so that every lookup below reads the entries that init parsed into
     * the parser singleton.
     */
    @BeforeAll
    static void loadCatalogue() throws Exception {
        SANSeedParser.getInstance().init();
    }

    @Test
    void catalogueAnswersFromSANSeedXml() throws Exception {
        SANSeedAPI api = SANSeedAPI.getInstance();
        assertTrue(api.isStorageTemplate("HPE Primera"));
        assertFalse(api.isStorageTemplate("Linux"));
        // A null template name gives false rather than an exception.
        assertFalse(api.isStorageTemplate(null));
        assertEquals("com.me.opstor.utils.storageapi.HPEPRIMERAAPI", api.getModelInfoEntry("30").getProperty("dataModeller"));
        assertEquals("600", api.getStatusPollPropEntry("30").getProperty("pollInterval"));
        // The RAID entry of a model carries its vendor, its type and its provider together.
        Properties raid = SANSeedAPI.getRAIDProperty("30");
        assertEquals("HPE", raid.getProperty("vendor"));
        assertEquals("HPE Primera", raid.getProperty("type"));
        assertEquals("StorageAPI", raid.getProperty("provider"));
        assertEquals("com.me.opstor.utils.storageapi.HPEPRIMERAAPIPoller", SANSeedAPI.getDiscoveryProperty("30").getProperty("PollerName"));
        assertEquals("com.me.opstor.utils.storageapi.HPEPRIMERAAPI", SANSeedAPI.getModelInfo("30").getProperty("dataModeller"));
        assertEquals("true", SANSeedAPI.getStatusPollInfo("30").getProperty("enabled"));
        assertEquals("Huawei", SANSeedAPI.getVendor("51"));
        assertEquals("StorageAPI", ((Properties) api.getTemplateConfigurationProps().get("HPE XP8")).getProperty("provider"));
    }

    @Test
    void modelWithoutDataModellerAndUnknownModel() throws Exception {
        assertTrue(SANSeedAPI.getModelInfo("38").isEmpty());
        assertEquals("com.me.opstor.IBMSpectrumAPIPoller", SANSeedAPI.getDiscoveryProperty("38").getProperty("PollerName"));
        // An unknown model id gives an empty vendor string from getVendor but null from
        // getRAIDProperty, so a caller must handle both forms.
        assertEquals("", SANSeedAPI.getVendor("999"));
        assertNull(SANSeedAPI.getRAIDProperty("999"));
    }

    @Test
    void vendorsByCategoryOrDeviceTemplate() throws Exception {
        Hashtable byCategory = SANSeedAPI.getVendors("RAID");
        assertEquals("QNAP", byCategory.get("33"));
        // A template name gives the same vendor table as its category, so both kinds of argument
        // can be passed.
        assertEquals(byCategory, SANSeedAPI.getVendors("HPE Primera"));
        // A category or template with no listed vendors gives an empty table, not null.
        assertTrue(SANSeedAPI.getVendors("FCSwitch").isEmpty());
        assertTrue(SANSeedAPI.getVendors("Linux").isEmpty());
    }
}
