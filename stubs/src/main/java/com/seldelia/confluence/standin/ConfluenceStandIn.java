// Stand-in for Confluence itself, which can't run here: it loads the plug-in from its descriptor,
// joins its components with Spring as Confluence does, and serves its REST resources and its admin
// form's xwork actions on localhost.
package com.seldelia.confluence.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.atlassian.audit.api.AuditService;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.opensymphony.xwork2.Action;

import io.atlassian.fugue.Option;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.IntStream;

import javax.xml.parsers.DocumentBuilderFactory;

import jakarta.ws.rs.Path;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.implement.EscapeHtmlReference;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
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
    private final VelocityEngine velocity = new VelocityEngine();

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
        for (Element resource : elements(plugin, "resource")) {
            if ("i18n".equals(resource.getAttribute("type"))) {
                // Each i18n resource replaces the bundle set before it, so getText sees only the
                // last one, whereas Confluence looks keys up across all of a plug-in's i18n
                // resources.
                ConfluenceActionSupport.setI18n(ResourceBundle.getBundle(resource.getAttribute("location")));
            }
        }
        velocity.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
        velocity.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        // Like Confluence, views encode what they print.
        velocity.setProperty(RuntimeConstants.EVENTHANDLER_REFERENCEINSERTION, EscapeHtmlReference.class.getName());
        velocity.init();
        for (Element xwork : elements(plugin, "xwork")) {
            for (Element actions : elements(xwork, "package")) {
                for (Element action : elements(actions, "action")) {
                    serve(actions.getAttribute("namespace") + "/" + action.getAttribute("name") + ".action", exchange -> act(action, exchange));
                }
            }
        }
        server.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        new ConfluenceStandIn(port);
        System.out.println("Confluence stand-in: http://localhost:" + port + "/admin/banner/editbanner.action");
    }

    /**
     * Runs an xwork action as Struts would: the request's parameters go through its
     * StrutsParameter setters, an action with the validating stack is validated and runs its
     * method only when there is no error, and the view of its result is rendered.
     */
    private void act(Element config, HttpExchange exchange) throws IOException {
        StringWriter html = new StringWriter();
        try {
            ConfluenceActionSupport action = (ConfluenceActionSupport) spring.getAutowireCapableBeanFactory()
                    .createBean(Class.forName(config.getAttribute("class")));
            String query = Optional.ofNullable(exchange.getRequestURI().getRawQuery()).orElse("");
            for (String parameter : (query + "&" + new String(exchange.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
                String[] nameValue = parameter.split("=", 2);
                set(action, URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", UTF_8));
            }
            boolean validating = elements(config, "interceptor-ref").stream().anyMatch(ref -> "validatingStack".equals(ref.getAttribute("name")));
            if (validating) {
                action.validate();
            }
            String method = config.getAttribute("method").isEmpty() ? "execute" : config.getAttribute("method");
            String result = validating && action.hasErrors() ? Action.INPUT : (String) action.getClass().getMethod(method).invoke(action);
            Element view = elements(config, "result").stream().filter(r -> result.equals(r.getAttribute("name"))).findFirst().orElseThrow();
            VelocityContext context = new VelocityContext();
            context.put("action", action);
            velocity.getTemplate(view.getTextContent().trim(), "UTF-8").merge(context, html);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a class that can't be found or a result name with no view,
            // answers 500 with an empty body; the stack trace goes only to standard error.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] body = html.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * A String or boolean parameter, set where the action has a StrutsParameter setter for it.
     */
    private static void set(Object action, String name, String value) throws ReflectiveOperationException {
        for (Method setter : action.getClass().getMethods()) {
            if (setter.isAnnotationPresent(StrutsParameter.class) && setter.getName().equals("set" + StringUtils.capitalize(name))) {
                // Any setter that doesn't take a boolean receives the raw String, so a setter
                // taking an int fails with IllegalArgumentException and the request ends as a 500.
                // Struts, by contrast, converts parameter values to the setter's type.
                setter.invoke(action, setter.getParameterTypes()[0] == boolean.class ? Boolean.parseBoolean(value) : value);
            }
        }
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
