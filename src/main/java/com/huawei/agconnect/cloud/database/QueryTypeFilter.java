/*
 * Sorts query type strings into three fixed categories: paging, predicate and aggregate. Each is
 * exposed as a constant filter whose accepts is a membership test on the strings returned by the
 * matching enum's getQueryType.
 */
package com.huawei.agconnect.cloud.database;

import java.util.HashSet;
import java.util.Set;

interface QueryTypeFilter {
    boolean accepts(String queryType);

    /**
     * Interface fields are implicitly public static final, so each filter and its set are built
     * once, when QueryTypeFilter is initialized.
     */
    QueryTypeFilter paginateFilter = new QueryTypeFilter() {
        private final Set<String> types = new HashSet<String>() {
            {
                add(PaginateQueryType.START_AT.getQueryType());
                add(PaginateQueryType.START_AFTER.getQueryType());
                add(PaginateQueryType.END_AT.getQueryType());
                add(PaginateQueryType.END_BEFORE.getQueryType());
            }
        };

        @Override
        public boolean accepts(String queryType) {
            // Exact, case-sensitive string match; a string outside the four paging types,
            // including null, returns false.
            return this.types.contains(queryType);
        }
    };

    QueryTypeFilter predicateFilter = new QueryTypeFilter() {
        private final Set<String> types = new HashSet<String>() {
            {
                add(PredicateQueryType.ORDER_BY_ASC.getQueryType());
                add(PredicateQueryType.ORDER_BY_DESC.getQueryType());
                add(PredicateQueryType.GREATER_THAN.getQueryType());
                add(PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getQueryType());
                add(PredicateQueryType.LESS_THAN.getQueryType());
                add(PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getQueryType());
                add(PredicateQueryType.EQUAL_TO.getQueryType());
                add(PredicateQueryType.NOT_EQUAL_TO.getQueryType());
                add(PredicateQueryType.IS_NULL.getQueryType());
                add(PredicateQueryType.IS_NOT_NULL.getQueryType());
            }
        };

        @Override
        public boolean accepts(String queryType) {
            return this.types.contains(queryType);
        }
    };

    /**
     * Only the string for COUNT is accepted, so any other aggregate type string is rejected by
     * this filter.
     */
    QueryTypeFilter aggregateFilter = new QueryTypeFilter() {
        private final Set<String> types = new HashSet<String>() {
            {
                add(AggregateQueryType.COUNT.getQueryType());
            }
        };

        @Override
        public boolean accepts(String queryType) {
            return this.types.contains(queryType);
        }
    };
}
