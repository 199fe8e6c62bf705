/*
 * Builds a query over one CloudDBZoneObject subclass in two parallel forms: SQL where and order
 * text with positional selection arguments held in a FetchRequest, and an ordered JSON array of
 * condition objects that is later serialized into the same request. Most public predicates check
 * the field by reflection, record a JSON condition (encrypting values of fully encrypted fields),
 * append a ' AND field op ? ' fragment with its bound argument, and return this for chaining.
 * Sorting, pagination anchors and limits are kept as state and must be called in the order
 * orderBy, then an anchor, then limit. generateQueryCondition runs after all builder calls; it
 * validates and expands pagination, then stores the JSON string on the request.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDBZoneQuery<T extends CloudDBZoneObject> {
    private static final String TAG = "CloudDBZoneQuery";

    /**
     * Held only while getAggregateFetchRequest and getFetchRequest drive mFetchRequest; the
     * builder methods change the request without taking it.
     */
    private final Object lock = new Object();

    /**
     * Accumulates the SQL where text, order text, limit and offset, target fields and positional
     * selection arguments; most builder methods write into it and the package-level getters hand
     * it out.
     */
    private FetchRequest mFetchRequest;

    /**
     * Entity class used for reflective field lookup; its simple name also names the request and is
     * passed when encrypting values.
     */
    private Class<T> mClazz;

    /**
     * JSON condition objects in call order; verifyPaginationQuery relies on this order to require
     * equalTo before orderBy, and getIndexByQueryCondition reports fields in it.
     */
    private JSONArray queryConditions;

    /**
     * Sort field names in order: user orderBy calls first, then primary keys appended by
     * supplementsOrderByFields. This order fixes the tuple order of the pagination comparison, of
     * its bound arguments and of the cloud value array.
     */
    private final List<String> allOrderBys = new ArrayList<>();

    /**
     * True once an orderBy call has opened the ' order by ' clause, so later sorts are joined with
     * a comma instead of opening it again.
     */
    private boolean isSorted = false;

    /**
     * Set by the first anchor call; from then on orderBy calls throw.
     */
    private boolean isPaginate = false;

    /**
     * Set by either limit overload; from then on anchor calls throw.
     */
    private boolean hasLimit = false;

    /**
     * Which anchor method was called; selects the local comparison operator and the cloud
     * condition type.
     */
    private PaginateQueryType paginateType;

    /**
     * Primary key names read from the entity's annotations in the constructor; pagination appends
     * them to the sort and forbids them as equalTo fields.
     */
    private List<String> primaryKeys = new ArrayList<>();

    /**
     * Anchor object whose sort-field values bound the page; while it is null,
     * generatePaginationCondition returns at once and no pagination SQL or JSON is produced.
     */
    private T paginateObject = null;

    /**
     * Direction string of the latest orderBy call, or the ascending type when pagination adds
     * primary keys to an unsorted query; every user sort must match it when paginating.
     */
    private String paginateOrderByType = null;

    /**
     * Passed by limit(int) so addLimitCondition leaves the offset key out of the JSON value.
     */
    private static final int INVALID_OFFSET = -1;

    /**
     * Selects where a query reads from; getIndex returns the integer given to each constant, for
     * example 2 for POLICY_QUERY_FROM_CLOUD_ONLY.
     */
    public enum CloudDBZoneQueryPolicy {
        POLICY_QUERY_FROM_LOCAL_ONLY(1),
        POLICY_QUERY_FROM_CLOUD_ONLY(2),
        POLICY_QUERY_DEFAULT(3);

        private final int sourceIndex;

        CloudDBZoneQueryPolicy(int i) {
            sourceIndex = i;
        }

        public int getIndex() {
            return sourceIndex;
        }
    }

    /**
     * Holds a numeric aggregate result of any Number subtype; getNumberResult returns it typed as
     * Number so callers need not know E.
     */
    static class AggregateQueryResult<E extends Number> {
        private E result;

        Number getNumberResult() {
            return result;
        }
    }

    /**
     * Called from where(); the primary keys are read once here and reused for equalTo checks and
     * sort expansion during pagination.
     */
    private CloudDBZoneQuery(FetchRequest request, Class<T> clazz) {
        mFetchRequest = request;
        mClazz = clazz;
        queryConditions = new JSONArray();
        primaryKeys = CloudDBZoneAnnotations.getPrimaryKeys(clazz);
    }

    private CloudDBZoneQuery() {
    }

    /**
     * Keeps at most one limit condition in the JSON list: an earlier one has its value replaced in
     * place, otherwise a new one is appended. limit(10, 20) produces the value
     * {"offset":20,"number":10}, while limit(10) omits offset. JSON failures are logged and
     * rethrown as IllegalArgumentException.
     */
    private void addLimitCondition(int limit, int offset) {
        try {
            JSONObject value = new JSONObject();
            if (offset != INVALID_OFFSET) {
                value.put("offset", offset);
            }
            value.put("number", limit);
            // Scanning for an earlier limit lets a second limit call override the first instead of
            // adding a conflicting duplicate.
            for (int i = 0; i < queryConditions.length(); i++) {
                JSONObject jsonCondition = queryConditions.getJSONObject(i);
                if (PredicateQueryType.LIMIT_CONDITION.getConditionType().equals(jsonCondition.getString("conditionType"))) {
                    jsonCondition.put("value", value);
                    return;
                }
            }
            JSONObject fieldValueCond = new JSONObject();
            fieldValueCond.put("conditionType", PredicateQueryType.LIMIT_CONDITION.getConditionType());
            fieldValueCond.put("value", value);
            queryConditions.put(fieldValueCond);
        } catch (JSONException e) {
            Log.w(TAG, "add limit condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Adds one selection argument per sort field, in allOrderBys order, so they line up with the
     * '?' placeholders written by supplementsLocalPaginateQuery. Numeric values are reparsed from
     * toString into their declared width, Strings pass through, Dates become epoch milliseconds,
     * and any other field type throws.
     */
    private void addLocalPaginateQueryArgs() {
        for (String orderBy : allOrderBys) {
            Field field = CloudDBZoneObjectSchema.getFieldByName(orderBy, mClazz);
            // Entity fields may be private, so access is opened before reading;
            // addSelectionArgsDate reads the same field afterwards and depends on this.
            field.setAccessible(true);
            try {
                Object fieldValue = field.get(paginateObject);
                // A sort field without a value on the anchor cannot bound the page, so the whole
                // query is refused.
                if (fieldValue == null) {
                    throw new IllegalArgumentException("The query object primary or orderBy key values must be set.");
                }
                FieldType fieldType = CloudDBUtils.toFieldType(field.getGenericType().toString());
                switch (fieldType) {
                    case OBJECT_FIELD_TYPE_BYTE:
                        mFetchRequest.addSelectionArgs(Byte.parseByte(fieldValue.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_SHORT:
                        mFetchRequest.addSelectionArgs(Short.parseShort(fieldValue.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_INT:
                        mFetchRequest.addSelectionArgs(Integer.parseInt(fieldValue.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_LONG:
                        mFetchRequest.addSelectionArgs(Long.parseLong(fieldValue.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_FLOAT:
                        mFetchRequest.addSelectionArgs(Float.parseFloat(fieldValue.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_DOUBLE:
                        mFetchRequest.addSelectionArgs(Double.parseDouble(fieldValue.toString()));
                        break;
                    case OBJECT_FIELD_TYPE_STRING:
                        mFetchRequest.addSelectionArgs(String.valueOf(fieldValue));
                        break;
                    case OBJECT_FIELD_TYPE_DATE:
                        addSelectionArgsDate(field);
                        break;
                    default:
                        throw new IllegalArgumentException("The query object has illegal type field.");
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Get input query object field value failed.");
            }
        }
    }

    /**
     * Records a sort as a JSON condition whose value is the direction string. A fully encrypted
     * field is named with the '#ope' suffix, the same name addQueryCondition uses for its
     * encrypted conditions; the verify and index methods split that suffix off again.
     */
    private void addOrderByCondition(String fieldName, String orderType) {
        try {
            Field field = checkFieldValidity(fieldName);
            boolean isEntireEncrypted = CloudDBZoneAnnotations.isEntireEncrypted(field);
            JSONObject orderBy = new JSONObject();
            if (isEntireEncrypted) {
                orderBy.put("fieldName", fieldName + "#ope");
            } else {
                orderBy.put("fieldName", fieldName);
            }
            orderBy.put("conditionType", PredicateQueryType.ORDER_BY.getConditionType());
            orderBy.put("value", orderType);
            queryConditions.put(orderBy);
        } catch (JSONException e) {
            Log.w(TAG, "add direction condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Value-less form used by isNull, isNotNull and aggregates; unlike the four-argument form it
     * does no encryption check and registers no snapshot condition.
     */
    private void addQueryCondition(String fieldName, String conditionType) {
        try {
            JSONObject fieldCond = new JSONObject();
            fieldCond.put("fieldName", fieldName);
            fieldCond.put("conditionType", conditionType);
            queryConditions.put(fieldCond);
        } catch (JSONException e) {
            Log.w(TAG, "add field condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Binds the anchor's Date field as epoch milliseconds, for example a Date of 1000 ms binds
     * 1000L.
     */
    private void addSelectionArgsDate(Field field) throws IllegalAccessException {
        Object fieldValue = field.get(paginateObject);
        if (fieldValue instanceof Date) {
            mFetchRequest.addSelectionArgs(((Date) fieldValue).getTime());
        }
    }

    /**
     * Renders a boxed array for inlining into an IN list: Arrays.toString gives '[1, 2, 3]' and
     * dropping the first and last characters leaves '1, 2, 3'. A null array gives an empty string,
     * and so does an empty array, whose '[]' is trimmed to nothing.
     */
    private String buildFetchString(Object[] values) {
        if (values == null) {
            return "";
        }
        String origin = Arrays.toString(values);
        return origin.substring(1, origin.length() - 1);
    }

    /**
     * Resolves the name with getDeclaredField, so only fields declared directly on the entity
     * class are found, not inherited ones. An unknown name is logged and turned into
     * IllegalArgumentException; predicates, sorts and aggregates reach this before changing any
     * state.
     */
    private Field checkFieldValidity(String fieldName) {
        CloudDBUtils.checkNotNull(fieldName, "fieldName must not be null.");
        try {
            return mClazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "checkFieldValidity: The field name is null or does not exist.");
            throw new IllegalArgumentException("The field name is null or does not exist.");
        }
    }

    /**
     * Accepts only byte, short, int, long, float and double fields; non-COUNT aggregates use it so
     * that sums and averages never target strings, dates or booleans.
     */
    private void checkNumericFieldTypeValidity(Field field) {
        FieldType fieldType = CloudDBUtils.toFieldType(field.getGenericType().toString());
        switch (fieldType) {
            case OBJECT_FIELD_TYPE_BYTE:
            case OBJECT_FIELD_TYPE_SHORT:
            case OBJECT_FIELD_TYPE_INT:
            case OBJECT_FIELD_TYPE_LONG:
            case OBJECT_FIELD_TYPE_FLOAT:
            case OBJECT_FIELD_TYPE_DOUBLE:
                return;
            default:
                Log.e(TAG, "checkNumericFieldTypeValidity: The field type mismatches the numeric type.");
                throw new IllegalArgumentException("The field type mismatches the numeric type.");
        }
    }

    /**
     * A query type accepted by any of the three filters is allowed on every field; any other type
     * is refused only when the field is fully encrypted. Callers pass either a condition type
     * string or, for aggregates, the enum constant's name.
     */
    private void checkSupportForEncryptField(boolean isEntireEncrypted, String queryType) {
        if (QueryTypeFilter.aggregateFilter.accepts(queryType)
            || QueryTypeFilter.paginateFilter.accepts(queryType)
            || QueryTypeFilter.predicateFilter.accepts(queryType)) {
            return;
        }
        if (isEntireEncrypted) {
            throw new IllegalArgumentException("Encrypted field does not support " + queryType + ".");
        }
    }

    /**
     * SQL half of equalTo: appends ' AND name = ? '. Callers bind the argument in the same call,
     * so arguments and placeholders stay in matching order.
     */
    private CloudDBZoneQuery<T> fieldEqualTo(String fieldName) {
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(fieldName).append(" = ? ");
        mFetchRequest.setSqlRequest(sql);
        return this;
    }

    /**
     * Same pattern as fieldEqualTo with the '>' operator.
     */
    private CloudDBZoneQuery<T> fieldGreaterThan(String fieldName) {
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(fieldName).append(" > ? ");
        mFetchRequest.setSqlRequest(sql);
        return this;
    }

    /**
     * Same pattern with '>='.
     */
    private CloudDBZoneQuery<T> fieldGreaterThanOrEqualTo(String fieldName) {
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(fieldName).append(" >= ? ");
        mFetchRequest.setSqlRequest(sql);
        return this;
    }

    /**
     * Unlike the other numeric IN lists, floats are bound rather than inlined: one '?' per
     * element, joined by ' ,' and the last closing the list, so two values give ' AND f IN  ( ? ,?
     * )'. Each element is unboxed with floatValue before binding.
     */
    private CloudDBZoneQuery<T> fieldIn(String fieldName, final Float[] values) {
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ");
        sql.append(fieldName);
        sql.append(" IN ");
        sql.append(" ( ");
        int length = values.length;
        for (int i = 0; i < length; i++) {
            mFetchRequest.addSelectionArgs(values[i].floatValue());
            if (i < length - 1) {
                sql.append("? ,");
            } else {
                sql.append("? )");
            }
        }
        mFetchRequest.setSqlRequest(sql);
        return this;
    }

    /**
     * Same placeholder layout for String values and extracted Text contents; each value is bound
     * as an argument in array order.
     */
    private CloudDBZoneQuery<T> fieldIn(String fieldName, final String[] values) {
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ");
        sql.append(fieldName);
        sql.append(" IN ");
        sql.append(" ( ");
        int length = values.length;
        for (int i = 0; i < length; i++) {
            mFetchRequest.addSelectionArgs(values[i]);
            if (i < length - 1) {
                sql.append("? ,");
            } else {
                sql.append("? )");
            }
        }
        mFetchRequest.setSqlRequest(sql);
        return this;
    }

    /**
     * Inlines an already rendered value list into the SQL with no bound arguments, for example '
     * AND age IN  ( 1, 2, 3 )'; used by the integer-like, double and Date IN overloads.
     */
    private CloudDBZoneQuery<T> fieldIn(String fieldName, String valueStr) {
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(fieldName).append(" IN ");
        sql.append(" ( ").append(valueStr).append(" )");
        mFetchRequest.setSqlRequest(sql);
        return this;
    }

    /**
     * Same pattern with '<'.
     */
    private CloudDBZoneQuery<T> fieldLessThan(String fieldName) {
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(fieldName).append(" < ? ");
        mFetchRequest.setSqlRequest(sql);
        return this;
    }

    /**
     * Same pattern with '<='.
     */
    private CloudDBZoneQuery<T> fieldLessThanOrEqualTo(String fieldName) {
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(fieldName).append(" <= ? ");
        mFetchRequest.setSqlRequest(sql);
        return this;
    }

    /**
     * Same pattern with '!='.
     */
    private CloudDBZoneQuery<T> fieldNotEqualTo(String fieldName) {
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(fieldName).append(" != ? ");
        mFetchRequest.setSqlRequest(sql);
        return this;
    }

    /**
     * Order matters here: validation must see only the user's conditions before primary-key sorts
     * are added, and the primary keys must be in allOrderBys before the cloud values, the local
     * row comparison and its bound arguments are all built from that one list.
     */
    private void generatePaginationCondition() throws JSONException {
        if (paginateObject == null) {
            return;
        }
        verifyPaginationQuery();
        supplementsOrderByFields();
        supplementsCloudPaginateQuery();
        supplementsLocalPaginateQuery();
        addLocalPaginateQueryArgs();
    }

    /**
     * Emits one cloud condition whose value lists the anchor's field values in allOrderBys order,
     * for example [30, "u1"] for sort fields age and id. Fully encrypted fields contribute their
     * encrypted form, Dates become milliseconds and Text its contained string.
     */
    private void supplementsCloudPaginateQuery() throws JSONException {
        JSONArray value = new JSONArray();
        for (String orderBy : allOrderBys) {
            Field field = CloudDBZoneObjectSchema.getFieldByName(orderBy, mClazz);
            field.setAccessible(true);
            try {
                Object fieldValue = field.get(paginateObject);
                if (fieldValue == null) {
                    throw new IllegalArgumentException("The query object primary or orderBy key values must be set.");
                }
                boolean isEntireEncrypted = CloudDBZoneAnnotations.isEntireEncrypted(field);
                if (isEntireEncrypted) {
                    FieldType fieldType = CloudDBUtils.toFieldType(field.getGenericType().toString());
                    fieldValue = new DataValue(fieldType, fieldValue).encryptedObject(mClazz.getSimpleName(), orderBy);
                }
                if (fieldValue instanceof Date) {
                    value.put(((Date) fieldValue).getTime());
                } else if (fieldValue instanceof Text) {
                    value.put(((Text) fieldValue).get());
                } else {
                    value.put(fieldValue);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Get input query object field value failed.");
            }
        }
        JSONObject cloudPaginateCondition = new JSONObject();
        cloudPaginateCondition.put("conditionType", paginateType.getPaginateConditionType());
        cloudPaginateCondition.put("value", value);
        queryConditions.put(cloudPaginateCondition);
    }

    /**
     * Writes the local row-value bound. With sort fields age, id and START_AFTER on an ascending
     * sort the clause is ' AND (age,id) > (?,?)'; a descending sort flips each operator, so the
     * same anchor gives '<'. START_AT and END_AT include the anchor row, START_AFTER and
     * END_BEFORE exclude it.
     */
    private void supplementsLocalPaginateQuery() {
        // Row-value comparison: (field1,field2,...) op (?,?,...)
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ");
        sql.append("(");
        for (String orderBy : allOrderBys) {
            Field field = CloudDBZoneObjectSchema.getFieldByName(orderBy, mClazz);
            sql.append(field.getName());
            sql.append(",");
        }
        // Replaces the trailing comma after the last field name with the closing parenthesis of
        // the field tuple.
        sql.replace(sql.length() - 1, sql.length(), ")");
        // The operator depends on both the anchor type and the single shared direction held in
        // paginateOrderByType.
        switch (paginateType) {
            case START_AT:
                if (PredicateQueryType.ORDER_BY_ASC.getConditionType().equals(paginateOrderByType)) {
                    sql.append(" >= ");
                } else {
                    sql.append(" <= ");
                }
                break;
            case START_AFTER:
                if (PredicateQueryType.ORDER_BY_ASC.getConditionType().equals(paginateOrderByType)) {
                    sql.append(" > ");
                } else {
                    sql.append(" < ");
                }
                break;
            case END_AT:
                if (PredicateQueryType.ORDER_BY_ASC.getConditionType().equals(paginateOrderByType)) {
                    sql.append(" <= ");
                } else {
                    sql.append(" >= ");
                }
                break;
            case END_BEFORE:
                if (PredicateQueryType.ORDER_BY_ASC.getConditionType().equals(paginateOrderByType)) {
                    sql.append(" < ");
                } else {
                    sql.append(" > ");
                }
                break;
            default:
                break;
        }
        sql.append("(");
        // One placeholder per sort field, closed the same way, so the count always equals the
        // number of arguments addLocalPaginateQueryArgs binds.
        for (int i = 0; i < allOrderBys.size(); i++) {
            sql.append("?");
            sql.append(",");
        }
        sql.replace(sql.length() - 1, sql.length(), ")");
        mFetchRequest.setSqlRequest(sql);
    }

    /**
     * Appends the primary keys to the sort. Without a user sort it opens ' order by ' and adds
     * each key ascending, which also makes ascending the pagination direction. With a user sort it
     * adds only keys not already sorted, in the user's direction, and records them in both the
     * JSON list and allOrderBys.
     */
    private void supplementsOrderByFields() {
        StringBuilder orderBy = mFetchRequest.getOrder();
        if (!isSorted) {
            orderBy.append(" order by ");
        }
        for (String primary : primaryKeys) {
            if (isSorted) {
                if (!allOrderBys.contains(primary)) {
                    addOrderByCondition(primary, paginateOrderByType);
                    orderBy.append(",");
                    orderBy.append(primary);
                    orderBy.append(" ");
                    orderBy.append(paginateOrderByType);
                    orderBy.append(" ");
                    allOrderBys.add(primary);
                }
            } else {
                PredicateQueryType query = PredicateQueryType.ORDER_BY_ASC;
                addOrderByCondition(primary, query.getConditionType());
                orderBy.append(primary);
                orderBy.append(" ");
                orderBy.append(query.getConditionType());
                orderBy.append(",");
                allOrderBys.add(primary);
                paginateOrderByType = query.getConditionType();
            }
        }
        // Drops the last character: the trailing ',' when keys opened the clause, or the trailing
        // space otherwise. For example orderByDesc("age") with key id turns ' order by age D '
        // into ' order by age D ,id D', where D is the descending type string.
        mFetchRequest.setOrder(orderBy.deleteCharAt(orderBy.length() - 1));
    }

    /**
     * Validates the field and encryption support, refuses sorts after an anchor call, then records
     * the field in allOrderBys, the JSON list and the SQL order text. The latest call's direction
     * becomes paginateOrderByType. Two calls on a and b give ' order by a X ,b Y ' for directions
     * X and Y.
     */
    private void updateOrderByInfo(String fieldName, String type) {
        Field field = checkFieldValidity(fieldName);
        boolean isEntireEncrypted = CloudDBZoneAnnotations.isEntireEncrypted(field);
        checkSupportForEncryptField(isEntireEncrypted, type);
        if (isPaginate) {
            throw new IllegalArgumentException("The paginate query condition must be after orderBy.");
        }
        allOrderBys.add(fieldName);
        paginateOrderByType = type;
        addOrderByCondition(fieldName, type);
        StringBuilder orderBy = mFetchRequest.getOrder();
        if (isSorted) {
            orderBy.append(',');
        } else {
            orderBy.append(" order by ");
            isSorted = true;
        }
        orderBy.append(fieldName).append(" ").append(type).append(" ");
        mFetchRequest.setOrder(orderBy);
    }

    /**
     * Only stores the anchor and its type; the SQL, arguments and JSON for pagination are built
     * later by generateQueryCondition. A null anchor, a second anchor, and an anchor after limit
     * are refused.
     */
    private void updatePaginateInfo(T paginateObject, PaginateQueryType queryType) {
        if (paginateObject == null) {
            throw new IllegalArgumentException("The object of paginate query not allowed null.");
        }
        paginateObject.checkStringFieldValid();
        if (this.paginateObject != null) {
            throw new IllegalArgumentException("Only one paginate query is supported.");
        }
        if (hasLimit) {
            throw new IllegalArgumentException("The paginate query condition must be before limit.");
        }
        this.paginateObject = paginateObject;
        this.paginateType = queryType;
        isPaginate = true;
    }

    /**
     * split("#") strips the "#ope" suffix used for encrypted fields, so checks use the declared
     * field name. An equalTo field may not be a primary key, may not be one of the sort fields
     * added so far (user sorts only at this point) and may not be Text.
     */
    private void verifyConditionEqualTo(JSONObject condition) throws JSONException {
        String[] fieldName = condition.getString("fieldName").split("#");
        if (primaryKeys.contains(fieldName[0])) {
            throw new IllegalArgumentException("The query condition equalTo field of paginate does not support primary key.");
        }
        if (allOrderBys.contains(fieldName[0])) {
            throw new IllegalArgumentException("The query condition of paginate equalTo field can not be the same with orderBy field.");
        }
        Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName[0], mClazz);
        FieldType fieldType = CloudDBUtils.toFieldType(field.getGenericType().toString());
        if (fieldType == FieldType.OBJECT_FIELD_TYPE_TEXT) {
            throw new IllegalArgumentException("The query of paginate equalTo field does not support Text.");
        }
    }

    /**
     * Every sort must share the direction of the latest orderBy, so
     * orderByAsc("a").orderByDesc("b") fails on a. ByteArray, Text and Boolean sort fields are
     * refused. paginateOrderByType is set here because only updateOrderByInfo adds sort conditions
     * before verification runs.
     */
    private void verifyConditionOrderBy(JSONObject condition) throws JSONException {
        String[] fieldName = condition.getString("fieldName").split("#");
        Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName[0], mClazz);
        if (!paginateOrderByType.equals(condition.getString("value"))) {
            throw new IllegalArgumentException("The query of paginate orderBy support only one type.");
        }
        FieldType fieldType = CloudDBUtils.toFieldType(field.getGenericType().toString());
        if (fieldType == FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY
            || fieldType == FieldType.OBJECT_FIELD_TYPE_TEXT || fieldType == FieldType.OBJECT_FIELD_TYPE_BOOLEAN) {
            throw new IllegalArgumentException("The query of paginate orderBy field does not support ByteArray, Boolean, Text.");
        }
    }

    /**
     * Duplicate sort fields are caught by comparing the list size with its set size. Then each
     * condition is checked in insertion order: aggregates are refused, only EqualTo, OrderBy and
     * Limit may appear, and an equalTo after any orderBy fails.
     */
    private void verifyPaginationQuery() throws JSONException {
        if (allOrderBys.size() != new HashSet<>(allOrderBys).size()) {
            throw new IllegalArgumentException("The query of paginate orderBy has duplicate field.");
        }
        boolean containsOrderBy = false;
        for (int i = 0; i < queryConditions.length(); i++) {
            JSONObject condition = queryConditions.getJSONObject(i);
            String conditionType = condition.getString("conditionType");
            // Checked before the allowed-type test so an aggregate gets its own message instead of
            // the generic one.
            if (AggregateQueryType.isAggregateQuery(conditionType)) {
                throw new IllegalArgumentException("The query condition of paginate does not support aggregate query.");
            }
            if (!PredicateQueryType.ORDER_BY.getConditionType().equals(conditionType) &&
                !PredicateQueryType.EQUAL_TO.getConditionType().equals(conditionType) &&
                !PredicateQueryType.LIMIT_CONDITION.getConditionType().equals(conditionType)) {
                throw new IllegalArgumentException("The query condition of paginate only allow EqualTo, OrderBy, Limit.");
            }
            if (PredicateQueryType.EQUAL_TO.getConditionType().equals(conditionType)) {
                if (containsOrderBy) {
                    throw new IllegalArgumentException("The equalTo must be before orderBy in paginate query.");
                }
                verifyConditionEqualTo(condition);
            }
            if (PredicateQueryType.ORDER_BY.getConditionType().equals(conditionType)) {
                verifyConditionOrderBy(condition);
                containsOrderBy = true;
            }
        }
    }

    /**
     * Public entry point; the FetchRequest is named after the entity's simple class name and typed
     * with the class itself.
     */
    public static <T extends CloudDBZoneObject> CloudDBZoneQuery<T> where(Class<T> entityClass) {
        CloudDBUtils.checkNotNull(entityClass, "entityClass must not be null.");
        FetchRequest request = new FetchRequest(entityClass.getSimpleName(), entityClass);
        return new CloudDBZoneQuery<>(request, entityClass);
    }

    /**
     * Prefix match: the JSON condition keeps the raw value while the SQL argument is value + '%',
     * so "Al" binds "Al%". Only the field's existence is checked, not its declared type.
     */
    public CloudDBZoneQuery<T> beginsWith(String fieldName, String value) {
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        CloudDBUtils.checkNoNullCharacter(value);
        addQueryCondition(fieldName, PredicateQueryType.BEGINS_WITH.getConditionType(), FieldType.OBJECT_FIELD_TYPE_STRING, value);
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(fieldName).append(" like ? ");
        mFetchRequest.setSqlRequest(sql);
        mFetchRequest.addSelectionArgs(value + "%");
        return this;
    }

    /**
     * Text variant: checks only for null characters, not string length, and records the condition
     * with the String field type.
     */
    public CloudDBZoneQuery<T> beginsWith(String filedName, Text text) {
        CloudDBUtils.checkNotNull(text, "value must not be null.");
        CloudDBUtils.checkNoNullCharacter(text.get());
        addQueryCondition(filedName, PredicateQueryType.BEGINS_WITH.getConditionType(), FieldType.OBJECT_FIELD_TYPE_STRING, text.get());
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(filedName).append(" like ? ");
        mFetchRequest.setSqlRequest(sql);
        mFetchRequest.addSelectionArgs(text.get() + "%");
        return this;
    }

    /**
     * Substring match binding '%' + value + '%', so "ab" binds "%ab%"; the JSON condition keeps
     * "ab".
     */
    public CloudDBZoneQuery<T> contains(String filedName, String value) {
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        CloudDBUtils.checkNoNullCharacter(value);
        addQueryCondition(filedName, PredicateQueryType.CONTAINS.getConditionType(), FieldType.OBJECT_FIELD_TYPE_STRING, value);
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(filedName).append(" like ? ");
        mFetchRequest.setSqlRequest(sql);
        mFetchRequest.addSelectionArgs("%" + value + "%");
        return this;
    }

    /**
     * Text substring match; this variant records the condition with the Text field type.
     */
    public CloudDBZoneQuery<T> contains(String filedName, Text text) {
        CloudDBUtils.checkNotNull(text, "value must not be null.");
        CloudDBUtils.checkNoNullCharacter(text.get());
        addQueryCondition(filedName, PredicateQueryType.CONTAINS.getConditionType(), FieldType.OBJECT_FIELD_TYPE_TEXT, text.get());
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(filedName).append(" like ? ");
        mFetchRequest.setSqlRequest(sql);
        mFetchRequest.addSelectionArgs("%" + text.get() + "%");
        return this;
    }

    /**
     * Anchor ending the page at the object's sort position, inclusive; the bound is built later
     * from the object's sort-field values.
     */
    public CloudDBZoneQuery<T> endAt(T object) {
        updatePaginateInfo(object, PaginateQueryType.END_AT);
        return this;
    }

    /**
     * Anchor ending the page just before the object's sort position, exclusive.
     */
    public CloudDBZoneQuery<T> endBefore(T object) {
        updatePaginateInfo(object, PaginateQueryType.END_BEFORE);
        return this;
    }

    /**
     * Suffix match binding '%' + value, so "son" binds "%son".
     */
    public CloudDBZoneQuery<T> endsWith(String filedName, String value) {
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        CloudDBUtils.checkNoNullCharacter(value);
        addQueryCondition(filedName, PredicateQueryType.ENDS_WITH.getConditionType(), FieldType.OBJECT_FIELD_TYPE_STRING, value);
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(filedName).append(" like ? ");
        mFetchRequest.setSqlRequest(sql);
        mFetchRequest.addSelectionArgs("%" + value);
        return this;
    }

    /**
     * Text suffix match; like the Text prefix variant it skips the length check and records the
     * String field type.
     */
    public CloudDBZoneQuery<T> endsWith(String filedName, Text text) {
        CloudDBUtils.checkNotNull(text, "value must not be null.");
        CloudDBUtils.checkNoNullCharacter(text.get());
        addQueryCondition(filedName, PredicateQueryType.ENDS_WITH.getConditionType(), FieldType.OBJECT_FIELD_TYPE_STRING, text.get());
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(filedName).append(" like ? ");
        mFetchRequest.setSqlRequest(sql);
        mFetchRequest.addSelectionArgs("%" + text.get());
        return this;
    }

    /**
     * Boolean fields only. The argument is bound first, then the JSON condition recorded, then ' =
     * ? ' appended, so the argument's list position matches its placeholder.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, boolean value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_BOOLEAN;
        checkFieldValidity(fieldName, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getConditionType(), type, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Boolean inequality, bound and recorded the same way as the boolean equalTo.
     */
    public CloudDBZoneQuery<T> notEqualTo(String filed, boolean value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_BOOLEAN;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.NOT_EQUAL_TO.getConditionType(), type, value);
        return fieldNotEqualTo(filed);
    }

    /**
     * Pagination is expanded first so its conditions are already in the array, then the array is
     * wrapped as {"queryConditions": [...]} and stored as a string on the request. Pagination
     * fragments are appended on every run, not replaced. JSON failures become
     * IllegalArgumentException.
     */
    void generateQueryCondition() {
        try {
            this.generatePaginationCondition();
            JSONObject condition = new JSONObject();
            condition.put("queryConditions", queryConditions);
            String conditionStr = condition.toString();
            mFetchRequest.setQueryCondition(conditionStr);
        } catch (JSONException e) {
            Log.w(TAG, "generate query condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * COUNT accepts any field; other aggregates need a numeric field and pass the encryption check
     * by enum name. Because the aggregate condition joins the JSON list, a query with an anchor
     * fails in verifyPaginationQuery. Under the lock the target fields are stashed, extended with
     * F(price) for aggregate function string F on field price, the query generated, and the
     * original target fields restored.
     */
    FetchRequest getAggregateFetchRequest(String fieldName, AggregateQueryType type) {
        Field field = checkFieldValidity(fieldName);
        if (type != AggregateQueryType.COUNT) {
            checkNumericFieldTypeValidity(field);
            boolean isEntireEncrypted = CloudDBZoneAnnotations.isEntireEncrypted(field);
            checkSupportForEncryptField(isEntireEncrypted, type.name());
        }
        String queryType = type.getAggregateFunction();

        // Uses the value-less form, so the condition type is the function string itself; this
        // condition stays in the list after the call returns.
        addQueryCondition(fieldName, queryType);
        synchronized (lock) {
            mFetchRequest.stashTargetFields();
            String targetFields = mFetchRequest.getTargetFields();
            StringBuilder sb = new StringBuilder();
            sb.append(queryType).append("(").append(fieldName).append(")");
            mFetchRequest.setTargetFields(targetFields + sb.toString());
            this.generateQueryCondition();
            mFetchRequest.generateNativeFetchRequest();
            mFetchRequest.revertTargetFields();
        }
        return mFetchRequest;
    }

    /**
     * Generates the native request under the same lock the aggregate path uses; it does not call
     * generateQueryCondition itself.
     */
    FetchRequest getFetchRequest() {
        synchronized (lock) {
            mFetchRequest.generateNativeFetchRequest();
        }
        return mFetchRequest;
    }

    /**
     * Lists, in condition order, the field names of EqualTo and OrderBy conditions with any '#ope'
     * suffix removed, rendered by List.toString, for example '[city, age]'; with no such
     * conditions it returns '[]'. Primary keys added by pagination appear only once
     * generateQueryCondition has run.
     */
    String getIndexByQueryCondition() {
        List<String> indexList = new ArrayList<>();
        try {
            for (int i = 0; i < queryConditions.length(); i++) {
                Object conditionType = queryConditions.getJSONObject(i).get("conditionType");
                if (!PredicateQueryType.ORDER_BY.getConditionType().equals(conditionType)
                    && !PredicateQueryType.EQUAL_TO.getConditionType().equals(conditionType)) {
                    continue;
                }
                Object fieldObject = queryConditions.getJSONObject(i).get("fieldName");
                if (fieldObject instanceof String) {
                    String[] field = ((String) fieldObject).split("#");
                    indexList.add(field[0]);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "get index by query condition failed.");
            throw new IllegalArgumentException();
        }
        return indexList.toString();
    }

    boolean getPaginateFlag() {
        return isPaginate;
    }

    /**
     * Byte overloads require the field to map to the byte type code; a field of another numeric
     * width is refused rather than widened.
     */
    public CloudDBZoneQuery<T> greaterThan(String filed, byte value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_BYTE;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN.getConditionType(), type, value);
        return fieldGreaterThan(filed);
    }

    /**
     * Byte lower bound, inclusive; bound and recorded like the other byte comparisons.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String filed, byte value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_BYTE;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldGreaterThanOrEqualTo(filed);
    }

    /**
     * Byte values are inlined into the SQL through buildFetchString rather than bound, while the
     * JSON condition keeps them as an array.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Byte[] values) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_BYTE;
        checkFieldValidity(fieldName, type);
        CloudDBUtils.checkNotNull(values, "values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getConditionType(), type, new JSONArray(Arrays.asList(values)));
        String valuesStr = buildFetchString(values);
        return fieldIn(fieldName, valuesStr);
    }

    /**
     * No argument is bound and no encryption check or snapshot condition is made; only the field's
     * existence is checked before ' is not null ' is appended.
     */
    public CloudDBZoneQuery<T> isNotNull(String field) {
        checkFieldValidity(field);
        addQueryCondition(field, PredicateQueryType.IS_NOT_NULL.getConditionType());
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(field).append(" is not null ");
        mFetchRequest.setSqlRequest(sql);
        return this;
    }

    /**
     * Mirrors isNotNull with ' is null '.
     */
    public CloudDBZoneQuery<T> isNull(String field) {
        checkFieldValidity(field);
        addQueryCondition(field, PredicateQueryType.IS_NULL.getConditionType());
        StringBuilder sql = mFetchRequest.getSqlRequest();
        sql.append(" AND ").append(field).append(" is null ");
        mFetchRequest.setSqlRequest(sql);
        return this;
    }

    /**
     * Byte upper bound, exclusive.
     */
    public CloudDBZoneQuery<T> lessThan(String filed, byte value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_BYTE;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN.getConditionType(), type, value);
        return fieldLessThan(filed);
    }

    /**
     * Byte upper bound, inclusive.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String filed, byte value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_BYTE;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldLessThanOrEqualTo(filed);
    }

    /**
     * Negative limits are refused and zero is allowed. Clearing the offset means a later
     * limit(int) drops an offset set by limit(int, int), in the SQL and in the JSON, since
     * addLimitCondition replaces the stored value.
     */
    public CloudDBZoneQuery<T> limit(int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("Input limit can not less than 0.");
        }
        hasLimit = true;
        mFetchRequest.setLimit(" limit " + limit);
        mFetchRequest.setOffset("");
        addLimitCondition(limit, INVALID_OFFSET);
        return this;
    }

    /**
     * Byte inequality.
     */
    public CloudDBZoneQuery<T> notEqualTo(String filed, byte value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_BYTE;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.NOT_EQUAL_TO.getConditionType(), type, value);
        return fieldNotEqualTo(filed);
    }

    /**
     * Must come before any anchor call; if it is the last sort, ascending becomes the direction
     * pagination requires of every sort.
     */
    public CloudDBZoneQuery<T> orderByAsc(String field) {
        String type = PredicateQueryType.ORDER_BY_ASC.getConditionType();
        updateOrderByInfo(field, type);
        return this;
    }

    /**
     * Descending counterpart of orderByAsc, under the same ordering rules.
     */
    public CloudDBZoneQuery<T> orderByDesc(String field) {
        String type = PredicateQueryType.ORDER_BY_DESC.getConditionType();
        updateOrderByInfo(field, type);
        return this;
    }

    /**
     * Anchor starting the page just after the object's sort position, exclusive.
     */
    public CloudDBZoneQuery<T> startAfter(T object) {
        updatePaginateInfo(object, PaginateQueryType.START_AFTER);
        return this;
    }

    /**
     * Anchor starting the page at the object's sort position, inclusive.
     */
    public CloudDBZoneQuery<T> startAt(T object) {
        updatePaginateInfo(object, PaginateQueryType.START_AT);
        return this;
    }

    /**
     * Compares type codes, so a value of a different width is refused: equalTo("age", 5L) fails
     * when age is declared int.
     */
    private void checkFieldValidity(String fieldName, FieldType type) {
        Field field = checkFieldValidity(fieldName);
        String genericString = field.getGenericType().toString();
        if (CloudDBUtils.toFieldType(genericString).getTypeCode() != type.getTypeCode()) {
            throw new IllegalArgumentException("The field type mismatches the value type.");
        }
    }

    /**
     * Byte equality; the value goes both to the bound arguments and to the JSON condition.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, byte value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_BYTE;
        checkFieldValidity(fieldName, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getConditionType(), type, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Short overloads require the field to map to the short type code.
     */
    public CloudDBZoneQuery<T> greaterThan(String filed, short value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_SHORT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN.getConditionType(), type, value);
        return fieldGreaterThan(filed);
    }

    /**
     * Short lower bound, inclusive.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String filed, short value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_SHORT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldGreaterThanOrEqualTo(filed);
    }

    /**
     * Short values are inlined into the SQL text, for example ' IN  ( 3, 4 )', not bound.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Short[] values) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_SHORT;
        checkFieldValidity(fieldName, type);
        CloudDBUtils.checkNotNull(values, "values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getConditionType(), type, new JSONArray(Arrays.asList(values)));
        String valuesStr = buildFetchString(values);
        return fieldIn(fieldName, valuesStr);
    }

    /**
     * Short upper bound, exclusive.
     */
    public CloudDBZoneQuery<T> lessThan(String filed, short value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_SHORT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN.getConditionType(), type, value);
        return fieldLessThan(filed);
    }

    /**
     * Short upper bound, inclusive.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String filed, short value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_SHORT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldLessThanOrEqualTo(filed);
    }

    /**
     * Short inequality.
     */
    public CloudDBZoneQuery<T> notEqualTo(String filed, short value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_SHORT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.NOT_EQUAL_TO.getConditionType(), type, value);
        return fieldNotEqualTo(filed);
    }

    /**
     * Both values must be non-negative; limit(10, 20) sets ' limit 10' and ' offset 20' and the
     * JSON value {"offset":20,"number":10}.
     */
    public CloudDBZoneQuery<T> limit(int limit, int offset) {
        if (limit < 0 || offset < 0) {
            throw new IllegalArgumentException("Input limit and offset can not less than 0.");
        }
        hasLimit = true;
        mFetchRequest.setLimit(" limit " + limit);
        mFetchRequest.setOffset(" offset " + offset);
        addLimitCondition(limit, offset);
        return this;
    }

    /**
     * Shared by the valued predicates. Encrypted fields get the '#ope' name, the String type code
     * and the encrypted value as a string; other fields keep their name, declared type code and
     * raw value. In both cases a SnapshotCondition with the plain field name and unencrypted
     * DataValue is registered on the request.
     */
    private void addQueryCondition(String fieldName, String conditionType, FieldType fieldType, Object value) {
        try {
            Field field = checkFieldValidity(fieldName);
            boolean isEncryption = CloudDBZoneAnnotations.isEntireEncrypted(field);
            checkSupportForEncryptField(isEncryption, conditionType);
            JSONObject fieldValueCondition = new JSONObject();
            fieldValueCondition.put("conditionType", conditionType);
            DataValue dataValue = new DataValue(fieldType, value);
            // Encrypted fields are queried by their "#ope" name with the encrypted value as a string.
            if (isEncryption) {
                fieldValueCondition.put("fieldName", fieldName + "#ope");
                String encryptValue = dataValue.encryptedObject(mClazz.getSimpleName(), fieldName);
                fieldValueCondition.put("fieldType", FieldType.OBJECT_FIELD_TYPE_STRING.getTypeCode());
                fieldValueCondition.put("value", encryptValue);
            } else {
                fieldValueCondition.put("fieldName", fieldName);
                fieldValueCondition.put("fieldType", fieldType.getTypeCode());
                fieldValueCondition.put("value", value);
            }
            FetchRequest.SnapshotCondition condition = new FetchRequest.SnapshotCondition(fieldName, fieldType, conditionType, dataValue);
            mFetchRequest.addSubscriptionCondition(condition);
            queryConditions.put(fieldValueCondition);
        } catch (JSONException e) {
            Log.w(TAG, "add field value condition failed.");
            throw new IllegalArgumentException();
        }
    }

    /**
     * Each element is checked for length and null characters before any state changes, and
     * elements are then bound as arguments in array order.
     */
    public CloudDBZoneQuery<T> in(String fieldName, String[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_STRING);
        CloudDBUtils.checkNotNull(values, "values must not be null.");
        for (String value : values) {
            CloudDBUtils.checkStringLength(value);
            CloudDBUtils.checkNoNullCharacter(value);
        }
        addQueryCondition(fieldName, PredicateQueryType.IN.getConditionType(), FieldType.OBJECT_FIELD_TYPE_STRING,
            new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, values);
    }

    /**
     * Short equality.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, short value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_SHORT;
        checkFieldValidity(fieldName, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getConditionType(), type, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Int overloads require the field to map to the int type code; the value is bound and recorded
     * unconverted.
     */
    public CloudDBZoneQuery<T> greaterThan(String filed, int value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_INT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN.getConditionType(), type, value);
        return fieldGreaterThan(filed);
    }

    /**
     * Int lower bound, inclusive.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String filed, int value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_INT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldGreaterThanOrEqualTo(filed);
    }

    /**
     * Integer values are inlined through buildFetchString, so {1, 2, 3} yields ' AND age IN  ( 1,
     * 2, 3 )'.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Integer[] values) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_INT;
        checkFieldValidity(fieldName, type);
        CloudDBUtils.checkNotNull(values, "values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getConditionType(), type, new JSONArray(Arrays.asList(values)));
        String valuesStr = buildFetchString(values);
        return fieldIn(fieldName, valuesStr);
    }

    /**
     * Int upper bound, exclusive.
     */
    public CloudDBZoneQuery<T> lessThan(String filed, int value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_INT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN.getConditionType(), type, value);
        return fieldLessThan(filed);
    }

    /**
     * Int upper bound, inclusive.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String filed, int value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_INT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldLessThanOrEqualTo(filed);
    }

    /**
     * Int inequality.
     */
    public CloudDBZoneQuery<T> notEqualTo(String filed, int value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_INT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.NOT_EQUAL_TO.getConditionType(), type, value);
        return fieldNotEqualTo(filed);
    }

    /**
     * Int equality.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, int value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_INT;
        checkFieldValidity(fieldName, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getConditionType(), type, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Long overloads require the field to map to the long type code.
     */
    public CloudDBZoneQuery<T> greaterThan(String filed, long value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_LONG;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN.getConditionType(), type, value);
        return fieldGreaterThan(filed);
    }

    /**
     * Long lower bound, inclusive.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String filed, long value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_LONG;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldGreaterThanOrEqualTo(filed);
    }

    /**
     * Long values are inlined the same way as Integer values.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Long[] values) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_LONG;
        checkFieldValidity(fieldName, type);
        CloudDBUtils.checkNotNull(values, "values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getConditionType(), type, new JSONArray(Arrays.asList(values)));
        String valuesStr = buildFetchString(values);
        return fieldIn(fieldName, valuesStr);
    }

    /**
     * Long upper bound, exclusive.
     */
    public CloudDBZoneQuery<T> lessThan(String filed, long value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_LONG;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN.getConditionType(), type, value);
        return fieldLessThan(filed);
    }

    /**
     * Long upper bound, inclusive.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String filed, long value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_LONG;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldLessThanOrEqualTo(filed);
    }

    /**
     * Double overloads require the field to map to the double type code.
     */
    public CloudDBZoneQuery<T> greaterThan(String filed, double value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DOUBLE;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN.getConditionType(), type, value);
        return fieldGreaterThan(filed);
    }

    /**
     * Double lower bound, inclusive.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String filed, double value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DOUBLE;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldGreaterThanOrEqualTo(filed);
    }

    /**
     * Inlined through Arrays.toString, which uses Double.toString, so 1.5 renders as 1.5 and 1e10
     * as 1.0E10.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Double[] values) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DOUBLE;
        checkFieldValidity(fieldName, type);
        CloudDBUtils.checkNotNull(values, "values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getConditionType(), type, new JSONArray(Arrays.asList(values)));
        String valuesStr = buildFetchString(values);
        return fieldIn(fieldName, valuesStr);
    }

    /**
     * Double upper bound, exclusive.
     */
    public CloudDBZoneQuery<T> lessThan(String filed, double value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DOUBLE;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN.getConditionType(), type, value);
        return fieldLessThan(filed);
    }

    /**
     * Double upper bound, inclusive.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String filed, double value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DOUBLE;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldLessThanOrEqualTo(filed);
    }

    /**
     * Long inequality.
     */
    public CloudDBZoneQuery<T> notEqualTo(String filed, long value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_LONG;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.NOT_EQUAL_TO.getConditionType(), type, value);
        return fieldNotEqualTo(filed);
    }

    /**
     * Long equality.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, long value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_LONG;
        checkFieldValidity(fieldName, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getConditionType(), type, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Double equality.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, double value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DOUBLE;
        checkFieldValidity(fieldName, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getConditionType(), type, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * Float overloads require the field to map to the float type code.
     */
    public CloudDBZoneQuery<T> greaterThan(String filed, float value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_FLOAT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN.getConditionType(), type, value);
        return fieldGreaterThan(filed);
    }

    /**
     * Float lower bound, inclusive.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String filed, float value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_FLOAT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldGreaterThanOrEqualTo(filed);
    }

    /**
     * Float upper bound, exclusive.
     */
    public CloudDBZoneQuery<T> lessThan(String filed, float value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_FLOAT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN.getConditionType(), type, value);
        return fieldLessThan(filed);
    }

    /**
     * Float upper bound, inclusive.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String filed, float value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_FLOAT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldLessThanOrEqualTo(filed);
    }

    /**
     * Double inequality.
     */
    public CloudDBZoneQuery<T> notEqualTo(String filed, double value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DOUBLE;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.NOT_EQUAL_TO.getConditionType(), type, value);
        return fieldNotEqualTo(filed);
    }

    /**
     * Floats are bound through placeholders by the Float[] fieldIn overload instead of being
     * inlined.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Float[] values) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_FLOAT;
        checkFieldValidity(fieldName, type);
        CloudDBUtils.checkNotNull(values, "values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getConditionType(), type, new JSONArray(Arrays.asList(values)));
        return fieldIn(fieldName, values);
    }

    /**
     * Float equality.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, float value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_FLOAT;
        checkFieldValidity(fieldName, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getConditionType(), type, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * String comparisons check for null, length and null characters before anything is bound or
     * recorded.
     */
    public CloudDBZoneQuery<T> greaterThan(String filed, String value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_STRING;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        CloudDBUtils.checkNoNullCharacter(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN.getConditionType(), type, value);
        return fieldGreaterThan(filed);
    }

    /**
     * String lower bound, inclusive.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String filed, String value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_STRING;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        CloudDBUtils.checkNoNullCharacter(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldGreaterThanOrEqualTo(filed);
    }

    /**
     * String upper bound, exclusive.
     */
    public CloudDBZoneQuery<T> lessThan(String filed, String value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_STRING;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        CloudDBUtils.checkNoNullCharacter(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN.getConditionType(), type, value);
        return fieldLessThan(filed);
    }

    /**
     * String upper bound, inclusive.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String filed, String value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_STRING;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        CloudDBUtils.checkNoNullCharacter(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getConditionType(), type, value);
        return fieldLessThanOrEqualTo(filed);
    }

    /**
     * Float inequality.
     */
    public CloudDBZoneQuery<T> notEqualTo(String filed, float value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_FLOAT;
        checkFieldValidity(filed, type);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.NOT_EQUAL_TO.getConditionType(), type, value);
        return fieldNotEqualTo(filed);
    }

    /**
     * String equality, validated like the other String comparisons.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, String value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_STRING;
        checkFieldValidity(fieldName, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        CloudDBUtils.checkNoNullCharacter(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getConditionType(), type, value);
        return fieldEqualTo(fieldName);
    }

    /**
     * String inequality.
     */
    public CloudDBZoneQuery<T> notEqualTo(String filed, String value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_STRING;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkStringLength(value);
        CloudDBUtils.checkNoNullCharacter(value);
        mFetchRequest.addSelectionArgs(value);
        addQueryCondition(filed, PredicateQueryType.NOT_EQUAL_TO.getConditionType(), type, value);
        return fieldNotEqualTo(filed);
    }

    /**
     * Text contents are extracted first and then checked for null characters, with no length
     * check, unlike the String[] overload. The extracted strings are bound as arguments and sent
     * as a JSON array.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Text[] values) {
        checkFieldValidity(fieldName, FieldType.OBJECT_FIELD_TYPE_TEXT);
        CloudDBUtils.checkNotNull(values, "values must not be null.");
        String[] valuesArray = new String[values.length];
        int i = 0;
        for (Text textValue : values) {
            valuesArray[i++] = textValue.get();
        }
        for (Text text : values) {
            CloudDBUtils.checkNoNullCharacter(text.get());
        }
        addQueryCondition(fieldName, PredicateQueryType.IN.getConditionType(), FieldType.OBJECT_FIELD_TYPE_TEXT, new JSONArray(Arrays.asList(valuesArray)));
        return fieldIn(fieldName, valuesArray);
    }

    /**
     * Dates are compared as epoch milliseconds in both the bound argument and the JSON value, so
     * new Date(1000) binds 1000L.
     */
    public CloudDBZoneQuery<T> greaterThan(String filed, Date value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DATE;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value.getTime());
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN.getConditionType(), type, value.getTime());
        return fieldGreaterThan(filed);
    }

    /**
     * Date lower bound, inclusive, in milliseconds.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, Date value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DATE;
        checkFieldValidity(fieldName, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value.getTime());
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getConditionType(), type, value.getTime());
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Text comparisons bind the contained string after the null-character check.
     */
    public CloudDBZoneQuery<T> greaterThan(String filed, Text value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_TEXT;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkNoNullCharacter(value.get());
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(filed, PredicateQueryType.GREATER_THAN.getConditionType(), type, value.get());
        return fieldGreaterThan(filed);
    }

    /**
     * Text lower bound, inclusive.
     */
    public CloudDBZoneQuery<T> greaterThanOrEqualTo(String fieldName, Text value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_TEXT;
        checkFieldValidity(fieldName, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkNoNullCharacter(value.get());
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getConditionType(), type, value.get());
        return fieldGreaterThanOrEqualTo(fieldName);
    }

    /**
     * Date upper bound, exclusive.
     */
    public CloudDBZoneQuery<T> lessThan(String filed, Date value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DATE;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value.getTime());
        addQueryCondition(filed, PredicateQueryType.LESS_THAN.getConditionType(), type, value.getTime());
        return fieldLessThan(filed);
    }

    /**
     * Text upper bound, exclusive.
     */
    public CloudDBZoneQuery<T> lessThan(String filed, Text value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_TEXT;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkNoNullCharacter(value.get());
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(filed, PredicateQueryType.LESS_THAN.getConditionType(), type, value.get());
        return fieldLessThan(filed);
    }

    /**
     * Text upper bound, inclusive.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String filed, Text value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_TEXT;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkNoNullCharacter(value.get());
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(filed, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getConditionType(), type, value.get());
        return fieldLessThanOrEqualTo(filed);
    }

    /**
     * Date upper bound, inclusive.
     */
    public CloudDBZoneQuery<T> lessThanOrEqualTo(String filed, Date value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DATE;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value.getTime());
        addQueryCondition(filed, PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getConditionType(), type, value.getTime());
        return fieldLessThanOrEqualTo(filed);
    }

    /**
     * Date equality in milliseconds.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, Date value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DATE;
        checkFieldValidity(fieldName, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value.getTime());
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getConditionType(), type, value.getTime());
        return fieldEqualTo(fieldName);
    }

    /**
     * Text equality on the contained string.
     */
    public CloudDBZoneQuery<T> equalTo(String fieldName, Text value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_TEXT;
        checkFieldValidity(fieldName, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkNoNullCharacter(value.get());
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(fieldName, PredicateQueryType.EQUAL_TO.getConditionType(), type, value.get());
        return fieldEqualTo(fieldName);
    }

    /**
     * Date inequality in milliseconds.
     */
    public CloudDBZoneQuery<T> notEqualTo(String filed, Date value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DATE;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        mFetchRequest.addSelectionArgs(value.getTime());
        addQueryCondition(filed, PredicateQueryType.NOT_EQUAL_TO.getConditionType(), type, value.getTime());
        return fieldNotEqualTo(filed);
    }

    /**
     * Text inequality on the contained string.
     */
    public CloudDBZoneQuery<T> notEqualTo(String filed, Text value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_TEXT;
        checkFieldValidity(filed, type);
        CloudDBUtils.checkNotNull(value, "value must not be null.");
        CloudDBUtils.checkNoNullCharacter(value.get());
        mFetchRequest.addSelectionArgs(value.get());
        addQueryCondition(filed, PredicateQueryType.NOT_EQUAL_TO.getConditionType(), type, value.get());
        return fieldNotEqualTo(filed);
    }

    /**
     * Millisecond values are joined with ',' and inlined, so dates at 1000 and 2000 ms give ' IN
     * ( 1000,2000 )'; the JSON form comes from CloudDBUtils.toJsonArray.
     */
    public CloudDBZoneQuery<T> in(String fieldName, Date[] value) {
        FieldType type = FieldType.OBJECT_FIELD_TYPE_DATE;
        checkFieldValidity(fieldName, type);
        CloudDBUtils.checkNotNull(value, "values must not be null.");
        addQueryCondition(fieldName, PredicateQueryType.IN.getConditionType(), type, CloudDBUtils.toJsonArray(value));
        StringBuilder values = new StringBuilder();
        for (Date time : value) {
            values.append(time.getTime());
            values.append(",");
        }
        // With an empty array nothing was appended, so deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException.
        values.deleteCharAt(values.length() - 1);
        String valueStr = values.toString();
        return fieldIn(fieldName, valueStr);
    }
}
