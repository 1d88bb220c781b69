// Stands in for the orman ORM (not served): how MappingSession.start() sets up each entity's table.
package org.orman.mapper;

public enum SchemaCreationPolicy {
    /** Drops each table and creates it again, empty. */
    CREATE,
    /** Creates only the tables that are missing and keeps the rows of the others. */
    CREATE_IF_NOT_EXISTS
}
