package com.gallario.service;

import com.gallario.Application;
import com.gallario.configuration.ConfigProperties;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.Schema;
import com.gallario.service.model.ConvertResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;

/**
 * Posts payloads to the controller as the REST endpoint does, and lists what a project XML holds.
 */
abstract class ServiceTestSupport {

	static final String SML = new File("src/test/resources/sml/sales").getAbsolutePath();

	static ConvertResponse post(String payload) throws Exception {
		return new AtScaleMLService(new ConfigProperties()).setup(payload).getBody();
	}

	static String path(File f) {
		return f.getAbsolutePath();
	}

	/** Posts a conversion with the given inbound and outbound locations and extra keys, returns the message. */
	static String convert(String in, String inExtra, String out, String outExtra) throws Exception {
		return post("{\"inbound-resource\": {\"location\": \"" + in + "\"" + inExtra + "}, \"outbound-resource\": {\"location\": \""
				+ out + "\"" + outExtra + "}}").getMessage();
	}

	/** The sample SML project as project XML, through the SML to XML job. */
	static String sampleXml(File dir) throws Exception {
		String xml = path(new File(dir, "sample.xml"));
		convert(SML, "", xml, "");
		return xml;
	}

	/** A copy of the sample SML folder with one text replaced in one of its files. */
	static File sampleCopy(File sml, String file, String text, String replacement) throws Exception {
		FileUtils.copyDirectory(new File(SML), sml);
		File edited = new File(sml, file);
		Files.writeString(edited.toPath(), Files.readString(edited.toPath()).replace(text, replacement));
		return sml;
	}

	/** The sample under another project name with a second model, Returns, as a project XML with two cubes. */
	static String twoCubeXml(File dir, String project) throws Exception {
		File sml = sampleCopy(new File(dir, project), "catalog.yml", "Sales Catalog", project);
		String returns = Files.readString(new File(sml, "models/sales.yml").toPath()).replace("Sales", "Returns")
				.replace("  - unique_name: Total Amount\n", "").replace("  - unique_name: Average Price\n", "");
		Files.writeString(new File(sml, "models/returns.yml").toPath(), returns);
		String xml = path(new File(dir, project + ".xml"));
		convert(path(sml), "", xml, "");
		return xml;
	}

	/** The kind and name of every dataset, dimension, hierarchy, attribute, metric and calculation. */
	static TreeSet<String> contents(String xml) throws Exception {
		Schema p = Application.readInProject(xml, new ConfigProperties());
		TreeSet<String> names = new TreeSet<>();
		for (DataSet ds : p.getDataSets().getDataSet())
			names.add("dataset " + ds.getName());
		for (Dimension d : p.getDimensions().getDimensions()) {
			names.add("dimension " + d.getName());
			for (Hierarchy h : d.getHierarchy())
				names.add("hierarchy " + h.getName() + " levels " + h.getLevel().size());
		}
		for (KeyedAttribute a : p.getAttributes().getKeyedAttributesOnly())
			names.add("attribute " + a.getName());
		for (CalculatedMember c : p.getCalculatedMembers().getCalculatedMember())
			names.add("calculation " + c.getName());
		for (Cubes.Cube cube : p.getCubes().getCube()) {
			names.add("model " + cube.getName());
			for (Attribute m : cube.getAttributes().getAttributesOnly())
				names.add("metric " + m.getName());
		}
		return names;
	}
}
