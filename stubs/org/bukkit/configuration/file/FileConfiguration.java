// Stand-in for the Bukkit API (not the real one): only the members Player IP calls.
// Values read from a YAML file, over the defaults of the plug-in's own config.yml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Options options = new Options();

	public FileConfiguration(Map<String, Object> values, Map<String, Object> defaults) {
		if (values != null)
			this.values.putAll(values);
		if (defaults != null)
			this.defaults.putAll(defaults);
	}

	private Object get(String key) {
		// Keys are flat here; Bukkit reads a dotted key as a nested path.
		return values.containsKey(key) ? values.get(key) : defaults.get(key);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean def) {
		Object value = get(key);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key) {
		Object value = get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public Options options() {
		return options;
	}

	/** Writes the values (and, with copyDefaults, the defaults they lack) as YAML. */
	public void save(File file) throws IOException {
		Map<String, Object> out = new LinkedHashMap<>();
		if (options.copyDefaults)
			out.putAll(defaults);
		out.putAll(values);
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// The folder must exist; Bukkit's save creates it.
		try (Writer w = new FileWriter(file)) {
			new Yaml(dumper).dump(out, w);
		}
	}

	public class Options {

		private boolean copyDefaults;

		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}
}
