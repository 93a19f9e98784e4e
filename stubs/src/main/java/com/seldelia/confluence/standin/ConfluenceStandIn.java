// Stand-in for Confluence itself, which can't run here: it loads the plug-in from its descriptor,
// joins its components with Spring as Confluence does, and serves its REST resources on localhost.
package com.seldelia.confluence.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.atlassian.audit.api.AuditService;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.atlassian.fugue.Option;

import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;
import java.util.stream.IntStream;

import javax.xml.parsers.DocumentBuilderFactory;

import jakarta.ws.rs.Path;

import org.glassfish.jersey.jdkhttp.JdkHttpHandlerContainer;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfluenceStandIn {
    public final AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
    public final HttpServer server;

    public ConfluenceStandIn(int port) throws Exception {
        Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(getClass().getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();

        spring.registerBean(PluginSettingsFactory.class, MemoryPluginSettings::new);
        // The audit log's stand-in.
        spring.registerBean(AuditService.class, () -> event -> System.out.println("Audit: " + event));
        // The licence's stand-in: there is no licence, ever.
        spring.registerBean(PluginLicenseManager.class, () -> Option::none);
        spring.scan(plugin.getAttribute("key"));
        spring.refresh();

        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        for (Element rest : elements(plugin, "rest")) {
            ResourceConfig resources = new ResourceConfig();
            for (BeanDefinition resource : scanner.findCandidateComponents(elements(rest, "package").get(0).getTextContent().trim())) {
                resources.register(spring.getAutowireCapableBeanFactory().createBean(Class.forName(resource.getBeanClassName())));
            }
            serve("/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version"),
                    ContainerFactory.createContainer(JdkHttpHandlerContainer.class, resources));
        }
        server.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        new ConfluenceStandIn(port);
        System.out.println("Confluence stand-in: http://localhost:" + port + "/rest/banner/1.0/settings");
    }

    private void serve(String path, HttpHandler handler) {
        server.createContext(path, handler).getFilters()
                .add(Filter.beforeHandler("sign-in", exchange -> AuthenticatedUserThreadLocal.set(user(exchange))));
    }

    /**
     * The sign-in's stand-in: the user named by a Basic authorization header, with no password
     * check; anonymous (null) without one.
     */
    private static ConfluenceUser user(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String name = new String(Base64.getDecoder().decode(authorization.substring(6)), UTF_8).split(":")[0];
        return () -> name;
    }

    private static List<Element> elements(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return IntStream.range(0, nodes.getLength()).mapToObj(i -> (Element) nodes.item(i)).toList();
    }
}
