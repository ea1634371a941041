/*
 * Builds the Jersey application from one parsed JSON data file and serves it on the JDK's built-in
 * HTTP server. main resolves the settings, parses the file and passes config an in-memory task
 * service; the tests call config directly with their own data and task sink. config creates one
 * organization, one market and one serve-platform backend from the same JsonNode and hands each
 * instance to every resource that needs it, so those resources share backend objects.
 */
package io.fennolix.appmarket;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import io.atwork.appmarket.api.InMemoryAppMarket;
import io.atwork.organization.api.InMemoryOrganization;
import io.atwork.serveplatform.api.InMemoryServePlatform;
import io.atworkcommons.logging.Loggers;
import io.atworkplatform.schdcenter.api.InMemoryTaskService;
import io.atworkplatform.schdcenter.api.TaskService;
import io.fennolix.appmarket.approver.AppApprover;
import io.fennolix.domain.identityaccess.AccountApprover;
import io.fennolix.domain.identityaccess.SignInFilter;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * 应用市场服务: serves the resources with Jersey on the JDK's HTTP server. Settings are system
 * properties: appmarket.host (localhost), appmarket.port (8080) and appmarket.data, the data file
 * that seeds the stand-in backends (stubs/data.json).
 */
public class AppMarketServer {

    public static void main(String[] args) throws IOException {
        String host = System.getProperty("appmarket.host", "localhost");
        // Integer.getInteger also falls back to 8080 when the property is set but is not a valid
        // integer.
        int port = Integer.getInteger("appmarket.port", 8080);
        // The path is resolved against the working directory; a missing or malformed file makes
        // readTree throw, so main ends before any server exists.
        JsonNode data = new ObjectMapper().readTree(new File(System.getProperty("appmarket.data", "stubs/data.json")));
        URI uri = URI.create("http://" + host + ":" + port + "/");
        // The factory starts the server within this call; the returned handle is not kept.
        JdkHttpServerFactory.createHttpServer(uri, config(data, new InMemoryTaskService()));
        Loggers.me().info(AppMarketServer.class, "app market serving on {}", uri);
    }

    /**
     * Every resource with the backends that the data file seeds, the JSON provider, and the sign-in
     * with AppApprover for apps.
     */
    static ResourceConfig config(JsonNode data, TaskService taskService) {
        InMemoryOrganization org = new InMemoryOrganization(data);
        InMemoryAppMarket market = new InMemoryAppMarket(data);
        InMemoryServePlatform platform = new InMemoryServePlatform(data);
        // registerInstances registers these very objects, so one instance of each resource serves
        // every request; all JSON goes through AppMboxResource's mapper, and the approver list
        // puts the app approver ahead of the account approver.
        return new ResourceConfig().registerInstances(
                new AppResource(org, market),
                new AppRuleResource(platform, platform),
                new AppMboxResource(platform, platform, org),
                new AppMaterialResource(platform, platform),
                new AppPlanResource(platform, platform),
                new AppMenuResource(platform, platform),
                new CategoryResource(market),
                new UserAppMenuResource(platform),
                new UserAppBundleResource(market),
                new UserAppFollowshipResource(market, market, platform, taskService, org),
                new UserAppResource(market, org),
                new JacksonJsonProvider(AppMboxResource.OBJECT_MAPPER),
                new SignInFilter(List.of(new AppApprover(market), new AccountApprover(data))));
    }
}
