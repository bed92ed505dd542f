package com.gallario.physical;

import lombok.Data;

/**
 * Host and port of the warehouse a dataset reads from. Both are kept as text; DataSet treats a
 * port of "" or "0" as absent. The implicit no-argument constructor and the getter/setter pairs
 * let JAXB write and read it as part of a dataset.
 */
@Data
public class ConnectionDetails {
    private String host;
    private String port;
}
