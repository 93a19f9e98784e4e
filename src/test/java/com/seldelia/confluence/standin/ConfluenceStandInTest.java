package com.seldelia.confluence.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldelia.confluence.banner.bean.BannerSettings;
import com.seldelia.confluence.banner.service.BannerSettingsService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The plug-in as the stand-in Confluence loads and serves it.
 */
class ConfluenceStandInTest {
    /**
     * Port 0 lets the system pick a free port; send reads the chosen port back from the server's
     * address.
     */
    private final ConfluenceStandIn confluence = new ConfluenceStandIn(0);

    /**
     * The constructor exists only to declare throws Exception, which the ConfluenceStandIn
     * constructor in the field initializer requires.
     */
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
        // These checks search the raw body, so they expect JSON written with no spaces around the
        // colons.
        assertTrue(response.body().contains("\"visibility\":\"public\""), response.body());
        // The stand-in has no licence.
        assertTrue(response.body().contains("\"announcement\":\"\""), response.body());
    }

    private String postForm(String startDate) throws Exception {
        // The form is URL-encoded by hand: %2F is '/', %3A is ':' and '+' is a space. That makes
        // the end 2027/01/01 10:00, and the start date is passed in already encoded.
        String form = "announcement=Upgrade+tonight&visibility=external&endDate=2027%2F01%2F01+10%3A00&closableDuration=5&startDate=" + startDate;
        return send(HttpRequest.newBuilder().POST(HttpRequest.BodyPublishers.ofString(form))
                .header("Content-Type", "application/x-www-form-urlencoded"), "/admin/banner/doeditbanner.action").body();
    }

    @Test
    void theAdminFormSavesTheBanner() throws Exception {
        String form = send(HttpRequest.newBuilder(), "/admin/banner/editbanner.action").body();
        for (String visibility : List.of("public", "private", "external", "disable")) {
            assertTrue(form.contains("<option value=\"" + visibility + "\""), visibility);
        }

        // A start of 2026/12/01 10:00 lies before that end, so the save succeeds, and the REST
        // call then reports the external visibility.
        assertTrue(postForm("2026%2F12%2F01+10%3A00").contains("The banner was saved."));
        String settings = send(HttpRequest.newBuilder(), "/rest/banner/1.0/settings").body();
        assertTrue(settings.contains("\"visibility\":\"external\""), settings);
    }

    @Test
    void theAdminFormReportsAMistakeAndSavesNothing() throws Exception {
        // A start of 2027/01/02 10:00 is a day after the end, so the post is rejected; the store
        // still holds the disable default, which shows nothing was saved.
        String page = postForm("2027%2F01%2F02+10%3A00");

        assertTrue(page.contains("The start must not be after the end."), page);
        assertTrue(page.contains("The banner was not saved."), page);
        assertEquals("disable", confluence.spring.getBean(BannerSettingsService.class).getBannerSettings().getVisibility());
    }
}
