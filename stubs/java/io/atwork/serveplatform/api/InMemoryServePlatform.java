// Stand-in for the serve platform: the data file's rules and serve apps, and the materials and plans
// that calls store, in memory.
package io.atwork.serveplatform.api;

import com.fasterxml.jackson.databind.JsonNode;

import io.atwork.stub.StubData;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.ws.rs.NotFoundException;

public class InMemoryServePlatform implements MaterialService, MaterialQueryService, ServePlanService,
        ServePlanQueryService, RuleService, RuleQueryService, ServeAppService, ServeAppQueryService {

    private final List<RuleRecord> rules;

    /** Serve apps by tenant id and app id. */
    private final Map<List<String>, ServeAppRecord> serveApps = new ConcurrentHashMap<>();

    private final List<MaterialRecord> materials = new CopyOnWriteArrayList<>();

    private final List<ServePlanRecord> plans = new CopyOnWriteArrayList<>();

    public InMemoryServePlatform(JsonNode data) {
        this.rules = StubData.list(data, "rules", RuleRecord.class);
        StubData.list(data, "serveApps", ServeAppRecord.class)
                .forEach(serveApp -> serveApps.put(List.of(serveApp.tenantId(), serveApp.id()), serveApp));
    }

    @Override
    public MaterialRecord materialAdd(MaterialAddRequest request) {
        MaterialRecord material = new MaterialRecord(UUID.randomUUID().toString(), request.appId(),
                request.bodyType(), request.bodyString(), System.currentTimeMillis());
        materials.add(material);
        return material;
    }

    @Override
    public MaterialRecordList list(MaterialListRequest request) {
        List<MaterialRecord> matches = materials.stream()
                .filter(material -> material.appId().equals(request.appId())
                        && StubData.equalsIfGiven(request.type(), material.bodyType())
                        && StubData.containsIfGiven(material.bodyString(), request.kw()))
                .collect(Collectors.toList());
        return new MaterialRecordList(matches.size(), StubData.page(matches.stream(), request.skip(), request.limit()));
    }

    @Override
    public MaterialRecord get(MaterialGetRequest request) {
        return materials.stream()
                .filter(material -> material.appId().equals(request.appId()) && material.id().equals(request.materialId()))
                .findFirst().orElseThrow(() -> new NotFoundException("material " + request.materialId()));
    }

    /** Refuses a material that the app does not have. */
    @Override
    public ServePlanRecord submit(ServePlanSubmitRequest request) {
        get(new MaterialGetRequest(request.appId(), request.materialId()));
        ServePlanRecord plan = new ServePlanRecord(UUID.randomUUID().toString(), request.tenantId(), request.appId(),
                request.materialId(), request.scopes(), request.clientIds(), System.currentTimeMillis());
        plans.add(plan);
        return plan;
    }

    @Override
    public ServePlanRecordList list(ServePlanListRequest request) {
        List<ServePlanRecord> matches = plans.stream()
                .filter(plan -> plan.appId().equals(request.appId())
                        && (request.begin() <= 0 || plan.createTime() >= request.begin())
                        && (request.end() <= 0 || plan.createTime() <= request.end()))
                .collect(Collectors.toList());
        return new ServePlanRecordList(matches.size(), StubData.page(matches.stream(), request.skip(), request.limit()));
    }

    @Override
    public ServePlanRecord get(ServePlanGetRequest request) {
        return plans.stream()
                .filter(plan -> plan.appId().equals(request.appId()) && plan.id().equals(request.planId()))
                .findFirst().orElseThrow(() -> new NotFoundException("plan " + request.planId()));
    }

    @Override
    public List<RuleRecord> list(RuleListRequest request) {
        return rules.stream()
                .filter(rule -> rule.appId().equals(request.appId()) && StubData.equalsIfGiven(request.type(), rule.type()))
                .collect(Collectors.toList());
    }

    @Override
    public RuleRecord get(RuleGetRequest request) {
        return rules.stream()
                .filter(rule -> rule.appId().equals(request.appId()) && rule.id().equals(request.ruleId()))
                .findFirst().orElseThrow(() -> new NotFoundException("rule " + request.ruleId()));
    }

    @Override
    public void menusReset(ServeMenusResetRequest request) {
        serveApps.put(List.of(request.tenantId(), request.appId()),
                new ServeAppRecord(request.tenantId(), request.appId(), request.appMenus()));
    }

    @Override
    public ServeAppRecord get(ServeAppGetRequest request) {
        return serveApps.get(List.of(request.tenantId(), request.appId()));
    }

    @Override
    public List<ServeAppRecord> multiGet(ServeAppMultiGetRequest request) {
        return serveApps.values().stream()
                .filter(serveApp -> serveApp.tenantId().equals(request.tenantId()) && request.appIds().contains(serveApp.id()))
                .collect(Collectors.toList());
    }
}
