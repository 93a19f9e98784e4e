package com.seldelia.confluence.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldelia.confluence.banner.bean.BannerSettings;
import com.seldelia.confluence.banner.service.BannerSettingsService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The plug-in as the stand-in Confluence loads and serves it.
 */
class ConfluenceStandInTest {
    private final ConfluenceStandIn confluence = new ConfluenceStandIn(0);

    ConfluenceStandInTest() throws Exception {
    }

    @AfterEach
    void stop() {
        confluence.server.stop(0);
    }

    private HttpResponse<String> send(HttpRequest.Builder request, String path) throws Exception {
        URI uri = URI.create("http://localhost:" + confluence.server.getAddress().getPort() + path);
        return HttpClient.newHttpClient().send(request.uri(uri).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void servesTheSettingsAsJson() throws Exception {
        confluence.spring.getBean(BannerSettingsService.class).setBannerSettings(BannerSettings.builder()
                .announcement("Hello").visibility("public").closableDuration(3).build());

        HttpResponse<String> response = send(HttpRequest.newBuilder(), "/rest/banner/1.0/settings");

        assertEquals(200, response.statusCode());
        assertTrue(response.body().contains("\"visibility\":\"public\""), response.body());
        // The stand-in has no licence.
        assertTrue(response.body().contains("\"announcement\":\"\""), response.body());
    }
}
