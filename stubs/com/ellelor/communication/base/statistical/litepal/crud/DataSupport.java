package com.ellelor.communication.base.statistical.litepal.crud;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands for LitePal's DataSupport (the ORM the statistics models were written against, relocated
 * into this package; no registry here serves it). Written from the calls in StatisticalDao: rows
 * are kept in memory for the process, one table a model class, ids from 1 in save order.
 * Saving a row that holds another saved row links the two; a column "x_id" is the id of the row
 * of model x linked to this one. Queries return copies whose model-typed fields are left unset,
 * as LitePal loads associations lazily. where() understands "column = ?" conditions joined by
 * "and".
 */
public class DataSupport {
    private static final Map<Class<?>, Map<Long, DataSupport>> TABLES = new LinkedHashMap<Class<?>, Map<Long, DataSupport>>();
    private static final Map<Class<?>, Long> NEXT_IDS = new LinkedHashMap<Class<?>, Long>();

    private transient long baseObjId;
    private transient Map<String, Long> links = new LinkedHashMap<String, Long>();

    protected long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the row, or stores its fields again if it was saved before. */
    public boolean save() {
        synchronized (TABLES) {
            if (!isSaved()) {
                Long next = NEXT_IDS.get(getClass());
                baseObjId = next == null ? 1 : next;
                NEXT_IDS.put(getClass(), baseObjId + 1);
            }
            DataSupport row = copy(this, false);
            table(getClass()).put(baseObjId, row);
            link(row, this);
            // Always true here; LitePal's save() returns false when the insert fails.
            return true;
        }
    }

    /** Copies the fields set on this object (not null, not 0/false) into the row with that id. */
    public int update(long id) {
        synchronized (TABLES) {
            DataSupport row = table(getClass()).get(id);
            if (row == null) {
                return 0;
            }
            link(row, this);
            for (Field field : fields(getClass())) {
                try {
                    Object value = field.get(this);
                    if (value != null && !isDefault(value) && !(value instanceof DataSupport)) {
                        field.set(row, value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return 1;
        }
    }

    /**
     * Removes only this row and leaves linked rows; LitePal's delete() also removes rows whose
     * foreign key points to this one.
     */
    public int delete() {
        synchronized (TABLES) {
            if (!isSaved()) {
                return 0;
            }
            table(getClass()).remove(baseObjId);
            baseObjId = 0;
            return 1;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T findFirst(Class<T> modelClass) {
        synchronized (TABLES) {
            for (DataSupport row : table(modelClass).values()) {
                return (T) copy(row, true);
            }
            return null;
        }
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /** A where() query; limit() caps the number of rows found. */
    public static class ClusterQuery {
        private final String[] conditions;
        private int limit = Integer.MAX_VALUE;

        ClusterQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public ClusterQuery limit(int value) {
            limit = value;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> List<T> find(Class<T> modelClass) {
            List<T> result = new ArrayList<T>();
            synchronized (TABLES) {
                String[] columns = conditions.length == 0 ? new String[0] : conditions[0].split("(?i)\\s+and\\s+");
                for (DataSupport row : table(modelClass).values()) {
                    if (result.size() >= limit) {
                        break;
                    }
                    boolean match = true;
                    for (int i = 0; i < columns.length && match; i++) {
                        String column = columns[i].replace("=", " ").replace("?", " ").trim();
                        String arg = i + 1 < conditions.length ? conditions[i + 1] : null;
                        match = arg != null && arg.equals(row.columnValue(column));
                    }
                    if (match) {
                        result.add((T) copy(row, true));
                    }
                }
            }
            return result;
        }
    }

    private String columnValue(String column) {
        for (Field field : fields(getClass())) {
            if (field.getName().equalsIgnoreCase(column)) {
                try {
                    Object value = field.get(this);
                    return value == null ? null : String.valueOf(value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (column.toLowerCase().endsWith("_id")) {
            Long id = links.get(column.substring(0, column.length() - 3).toLowerCase());
            return id == null ? null : String.valueOf(id);
        }
        return null;
    }

    /** Links the stored row with each saved row that source holds, both ways. */
    private static void link(DataSupport row, DataSupport source) {
        for (Field field : fields(source.getClass())) {
            try {
                Object value = field.get(source);
                if (value instanceof DataSupport && ((DataSupport) value).isSaved()) {
                    DataSupport target = (DataSupport) value;
                    row.links.put(target.getClass().getSimpleName().toLowerCase(), target.baseObjId);
                    DataSupport stored = table(target.getClass()).get(target.baseObjId);
                    if (stored != null) {
                        stored.links.put(row.getClass().getSimpleName().toLowerCase(), row.baseObjId);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A copy of the plain fields (and, unless lazy, the model-typed ones too). */
    private static DataSupport copy(DataSupport source, boolean lazy) {
        try {
            java.lang.reflect.Constructor<? extends DataSupport> constructor =
                    source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            DataSupport out = constructor.newInstance();
            for (Field field : fields(source.getClass())) {
                Object value = field.get(source);
                if (lazy && (value instanceof DataSupport || value instanceof java.util.Collection)) {
                    continue;
                }
                field.set(out, value);
            }
            out.baseObjId = source.baseObjId;
            out.links = source.links;
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isDefault(Object value) {
        return (value instanceof Number && ((Number) value).doubleValue() == 0)
                || (value instanceof Boolean && !((Boolean) value));
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                    field.setAccessible(true);
                    out.add(field);
                }
            }
        }
        return out;
    }

    private static Map<Long, DataSupport> table(Class<?> type) {
        Map<Long, DataSupport> table = TABLES.get(type);
        if (table == null) {
            table = new LinkedHashMap<Long, DataSupport>();
            TABLES.put(type, table);
        }
        return table;
    }
}
