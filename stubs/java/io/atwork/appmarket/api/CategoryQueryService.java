// Stand-in for the app market server's API.
package io.atwork.appmarket.api;

import java.util.List;

public interface CategoryQueryService {
    List<CategoryRecord> list(CategoryListRequest request);

    CategoryRecord get(CategoryGetRequest request);
}
