/*
 * Writes MLCustomEmptyMember values for Jackson. In YAML it turns off quote minimizing and writes
 * name, the key list and sort_name (only when non-empty) by hand, so the strings are emitted
 * quoted. Any other generator falls back to default bean serialization.
 */
package com.gallario.utils;

import com.gallario.ml_model.MLCustomEmptyMember;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import static com.gallario.utils.Tools.hasStringValue;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class QuotedStringsSerializer extends JsonSerializer<MLCustomEmptyMember> {
  @Override
  public void serialize(MLCustomEmptyMember value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
    if (gen instanceof YAMLGenerator) {
      YAMLGenerator yamlGen = (YAMLGenerator) gen;
      // This is a generator-level feature flag, so quoting stays on for everything this generator
      // writes afterwards, not just this object.
      yamlGen.configure(YAMLGenerator.Feature.MINIMIZE_QUOTES, false);

      yamlGen.writeStartObject();
      yamlGen.writeStringField("name", value.getName());

      yamlGen.writeArrayFieldStart("key");
      // Each key is written as one sequence item; an empty key list gives an empty sequence.
      for(String key : value.getKey()) {
        yamlGen.writeString(key);
      }
      yamlGen.writeEndArray();

      if (hasStringValue(value.getSort_name()))
        yamlGen.writeStringField("sort_name", value.getSort_name());

      yamlGen.writeEndObject();
    } else {
      // JSON keeps its strings quoted anyway, so the member is written as a plain bean.
      serializers.defaultSerializeValue(value, gen);
    }

  }
}
