// Stand-in for the app market server: the data file's apps and categories, and the followships
// that subscribe makes, in memory.
package io.atwork.appmarket.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import io.atwork.stub.StubData;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;

public class InMemoryAppMarket implements AppService, AppQueryService, BundleQueryService, CategoryQueryService,
        FollowshipService, FollowshipQueryService {

    private final List<AppRecord> apps;

    private final List<CategoryRecord> categories;

    private final List<FollowshipRecord> followships = new CopyOnWriteArrayList<>();

    public InMemoryAppMarket(JsonNode data) {
        this.apps = StubData.list(data, "apps", AppRecord.class);
        this.categories = StubData.list(data, "categories", CategoryRecord.class);
    }

    @Override
    public AppRecord credentialsVerifyAndGet(AppCredentialsVerifyRequest request) {
        return apps.stream()
                .filter(app -> app.id().equals(request.clientId()) && app.secret().equals(request.clientSecret()))
                .findFirst().orElseThrow(() -> new NotAuthorizedException("Basic"));
    }

    @Override
    public List<UserAppRecord> userList(String clientId, List<String> scopes, UserAppListRequest request) {
        return StubData.page(apps.stream()
                .filter(app -> app.tenantId().equals(request.tenantId()) && visible(app, scopes)
                        && hasPlatform(app, request.platforms())
                        && StubData.equalsIfGiven(request.categoryId(), app.categoryId())
                        && StubData.equalsIfGiven(request.type(), app.type())
                        && StubData.containsIfGiven(app.name(), request.kw()))
                .map(app -> view(app, request.platforms())), request.skip(), request.limit());
    }

    @Override
    public List<UserAppRecord> interestList(String clientId, List<String> scopes, UserAppInterestListRequest request) {
        return apps.stream()
                .filter(app -> app.tenantId().equals(request.tenantId()) && hasPlatform(app, request.platforms())
                        && find(app.id(), clientId).isPresent())
                .map(app -> view(app, request.platforms()))
                .collect(Collectors.toList());
    }

    @Override
    public UserAppRecord userGet(String clientId, List<String> scopes, UserAppGetRequest request) {
        AppRecord app = app(request.appId());
        if (!visible(app, scopes)) {
            throw new NotFoundException("app " + request.appId());
        }
        return view(app, request.platform());
    }

    /** The given apps, of the tenant and visible, changed since their last update time. */
    @Override
    public UserAppUpgradeRecordList upgradeList(String clientId, List<String> scopes, UserAppUpgradeListRequest request) {
        return new UserAppUpgradeRecordList(request.items().stream()
                .flatMap(item -> apps.stream().filter(app -> app.id().equals(item.appId())
                        && app.tenantId().equals(request.tenantId()) && visible(app, scopes)
                        && app.modifyTime() > Objects.requireNonNullElse(item.lastUpdateTime(), 0L)))
                .map(app -> view(app, request.platforms()))
                .collect(Collectors.toList()));
    }

    @Override
    public List<BundleRecord> userList(String clientId, List<String> scopes, BundleListRequest request) {
        return StubData.page(bundles(app(request.appId()), request.platforms()).stream(), request.skip(), request.limit());
    }

    @Override
    public BundleRecord userGet(String clientId, List<String> scopes, BundleGetRequest request) {
        return app(request.appId()).bundles().stream()
                .filter(bundle -> bundle.id().equals(request.bundleId()))
                .findFirst().orElseThrow(() -> new NotFoundException("bundle " + request.bundleId()));
    }

    @Override
    public List<CategoryRecord> list(CategoryListRequest request) {
        return StubData.page(categories.stream()
                .filter(category -> category.tenantId().equals(request.tenantId())
                        && StubData.containsIfGiven(category.name(), request.kw())), request.skip(), request.limit());
    }

    @Override
    public CategoryRecord get(CategoryGetRequest request) {
        return categories.stream()
                .filter(category -> category.tenantId().equals(request.tenantId())
                        && category.id().equals(request.categoryId()))
                .findFirst().orElseThrow(() -> new NotFoundException("category " + request.categoryId()));
    }

    @Override
    public synchronized void subscribe(FollowshipAddRequest request) {
        if (find(request.appId(), request.user()).isEmpty()) {
            followships.add(new FollowshipRecord(request.appId(), request.user(), request.paths()));
        }
    }

    @Override
    public void unsubscribe(FollowshipDeleteRequest request) {
        followships.removeIf(followship -> followship.appId().equals(request.appId())
                && followship.user().equals(request.user()));
    }

    /** totalCount counts all the matches, records only the page. */
    @Override
    public FollowshipRecordList list(FollowshipListRequest request) {
        List<FollowshipRecord> matches = followships.stream()
                .filter(followship -> followship.appId().equals(request.appId())
                        && StubData.containsIfGiven(followship.user(), request.kw()))
                .collect(Collectors.toList());
        return new FollowshipRecordList(matches.size(), StubData.page(matches.stream(), request.skip(), request.limit()));
    }

    @Override
    public FollowshipRecord get(FollowshipGetRequest request) {
        return find(request.appId(), request.user())
                .orElseThrow(() -> new NotFoundException("followship " + request.user()));
    }

    @Override
    public List<FollowshipStatRecord> stat(FollowshipStatMultiRequest request) {
        return request.appIds().stream()
                .map(appId -> new FollowshipStatRecord(appId,
                        followships.stream().filter(followship -> followship.appId().equals(appId)).count()))
                .collect(Collectors.toList());
    }

    private Optional<FollowshipRecord> find(String appId, String user) {
        return followships.stream()
                .filter(followship -> followship.appId().equals(appId) && followship.user().equals(user))
                .findFirst();
    }

    private AppRecord app(String appId) {
        return apps.stream().filter(app -> app.id().equals(appId))
                .findFirst().orElseThrow(() -> new NotFoundException("app " + appId));
    }

    /** An app without scopes may be seen by all of its tenant, else by the orgs of its scopes. */
    private static boolean visible(AppRecord app, List<String> scopes) {
        return app.scopes() == null || app.scopes().isEmpty() || app.scopes().stream().anyMatch(scopes::contains);
    }

    /** platforms is comma-separated; none given lets every bundle pass. */
    private static List<BundleRecord> bundles(AppRecord app, String platforms) {
        List<String> wanted = Splitter.on(',').trimResults().omitEmptyStrings().splitToList(Strings.nullToEmpty(platforms));
        return app.bundles().stream()
                .filter(bundle -> wanted.isEmpty() || wanted.contains(bundle.platform()))
                .collect(Collectors.toList());
    }

    private static boolean hasPlatform(AppRecord app, String platforms) {
        return Strings.isNullOrEmpty(platforms) || !bundles(app, platforms).isEmpty();
    }

    private static UserAppRecord view(AppRecord app, String platforms) {
        return new UserAppRecord(app.id(), app.name(), app.type(), app.categoryId(), app.modifyTime(),
                bundles(app, platforms));
    }
}
