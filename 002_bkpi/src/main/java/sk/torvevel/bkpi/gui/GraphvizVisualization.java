/*
 * Turns a Project into an image in two steps that generateGraph runs in order. First FreeMarker
 * fills a template with the project and writes the result as a Graphviz .dot file. Then the dot
 * program converts that file into outputFile. The constructor derives the dot file path and the
 * output format from the output file name.
 */
package sk.torvevel.bkpi.gui;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import sk.torvevel.bkpi.model.Project;

public class GraphvizVisualization
{
	private Project project;
	private File templateFile;
	private File outputFile;
	private String extension = "png";
	private String dotFileName;

	public GraphvizVisualization(Project project, File templateFile, File outputFile)
	{
		this.project = project;
		this.templateFile = templateFile;
		this.outputFile = outputFile;
		// For example, /out/graph.svg gives format svg and /out/graph.dot; a name with no dot, or
		// only a leading one, keeps png and appends .dot to the full path.
		if (outputFile.getName().lastIndexOf(".") > 0)
		{
			int pos = outputFile.getAbsolutePath().lastIndexOf(".");
			extension = outputFile.getAbsolutePath().substring(pos + 1);
			dotFileName = outputFile.getAbsolutePath().substring(0, pos) + ".dot";
		} 
		else
		{
			dotFileName = outputFile.getAbsolutePath() + ".dot";
		}
	}

	public void generateGraph() throws IOException, TemplateException
	{
		createGraphFreeMarker();
	}

	private void createGraphFreeMarker() throws IOException, TemplateException
	{
		Configuration cfg = new Configuration();
		cfg.setDirectoryForTemplateLoading(templateFile.getAbsoluteFile().getParentFile());
		Map model = new Hashtable();
		model.put("project", project);
		
		FileWriter fw = null;
		try
		{
			fw = new FileWriter(dotFileName);
			// Templates load from templateFile's parent directory, but the name fetched is always
			// freemarker.template, not templateFile's own name.
			Template template = cfg.getTemplate("freemarker.template");
			template.process(model, fw);
		} finally
		{
			if (fw != null)
				try
				{
					fw.close();
				} catch (IOException e)
				{
					;
				}
		}
	
		// Runs only after the writer is closed, so dot reads the complete file; a template failure
		// throws first and dot never runs.
		executeDotCommand();
	}
	
	private void executeDotCommand() throws IOException
		{
		System.out.println(String.format("dot -T%s \"%s\"", extension, dotFileName));
		try
		{
			java.lang.Process graphVizProcess = Runtime.getRuntime().exec(new String[] { "dot", "-T" + extension, dotFileName });

			try (InputStream is = graphVizProcess.getInputStream(); FileOutputStream fos = new FileOutputStream(outputFile))
			{
				int i = -1;
				// Draining dot's output before waitFor keeps dot from blocking on a full pipe; the
				// copy is unbuffered, one byte per call.
				while ((i = is.read()) != -1)
				{
					fos.write(i);
				}
			}
			if (graphVizProcess.waitFor() != 0)
				throw new IOException("dot failed on " + dotFileName);
		} catch (Exception e)
		{
			// A missing or failing dot reaches the caller, which must not show an old image.
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}
}
