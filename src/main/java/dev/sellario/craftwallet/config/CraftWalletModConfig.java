package dev.sellario.craftwallet.config;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class CraftWalletModConfig extends CraftWalletConfig {

	/**
	 * Loads a TOML config for the mod and fills fields even if they aren't overriden
	 *
	 * @param configPath path to the config
	 * @return the loaded config, maybe the default one
	 * @throws IOException if cannot write the default config
	 */
	public static CraftWalletModConfig load(Path configPath) throws IOException {
		// Starts from field defaults; keys that are absent or of the wrong type keep them.
		CraftWalletModConfig cfg = new CraftWalletModConfig();

		if (Files.notExists(configPath)) {
			// A bare file name has no parent, so the parent of its absolute form is created.
			Files.createDirectories(configPath.getParent() == null ? configPath.toAbsolutePath().getParent() : configPath.getParent());
			cfg.save(configPath);
			return cfg; // Return the default config
		}

		Toml toml = new Toml().read(configPath.toFile());
		Map<String, Object> tomlMap = toml.toMap();

		// Use reflection to apply values from TOML to fields
		Class<?> cls = cfg.getClass();
		while (cls != null && cls != Object.class) {
			for (Field field : cls.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);

					Object value = getValueFromMap(tomlMap, field.getName());

					if (value != null) {
						try {
							Class<?> fieldType = field.getType();
							if (fieldType == String.class) {
								field.set(cfg, value.toString());
							} else if (fieldType == int.class || fieldType == Integer.class) {
								// TOML numbers are narrowed to the field type: 2.9 becomes 2 and
								// 3000000000 wraps to -1294967296 as an int.
								field.set(cfg, ((Number) value).intValue());
							} else if (fieldType == long.class || fieldType == Long.class) {
								field.set(cfg, ((Number) value).longValue());
							} else if (fieldType == double.class || fieldType == Double.class) {
								field.set(cfg, ((Number) value).doubleValue());
							} else if (fieldType == boolean.class || fieldType == Boolean.class) {
								field.set(cfg, (Boolean) value);
							} else {
								field.set(cfg, value);
							}
						} catch (IllegalAccessException | ClassCastException ignored) {
							// Values with the wrong type are skipped
						}
					}
				}
			}
			// The walk covers CraftWalletSourceConfig and CraftWalletConfig, including
			// its instance fields, then stops.
			if (cls == CraftWalletSourceConfig.class) {
				break;
			}
			cls = cls.getSuperclass();
		}
		return cfg;
	}

	// Simple helper to handle nested keys in Toml
	private static Object getValueFromMap(Map<String, Object> map, String key) {
		// Java field names cannot contain dots, so this always looks up one top-level key named
		// exactly like the field.
		String[] parts = key.split("\\.");
		Object currentValue = map;
		for (String part : parts) {
			if (currentValue instanceof Map) {
				currentValue = ((Map<?, ?>) currentValue).get(part);
				if (currentValue == null) {
					return null;
				}
			} else {
				return null;
			}
		}
		return currentValue;
	}

	public void save(Path path) throws IOException {
		Files.createDirectories(path.getParent() == null ? path.toAbsolutePath().getParent() : path.getParent());
		// Use an ordered map to preserve field order from this class and its superclasses.
		Map<String, Object> map = new LinkedHashMap<>();

		// We need to get fields from the runtime class of this subclass.
		Class<?> cls = this.getClass();

		// Use a while loop to traverse up the class hierarchy and collect fields.
		while (cls != null && cls != Object.class) {
			for (Field field : cls.getDeclaredFields()) {
				if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					try {
						// Get the value directly from the field of the current object (this instance).
						// The 'field.get(this)' call will automatically handle getting the value
						// from the subclass's field, whether declared or inherited.
						Object val = field.get(this);
						// Subclass fields go in first; a same-named superclass field later
						// replaces the value but keeps the earlier position. getDeclaredFields
						// gives no fixed order, so key order in the file may vary.
						map.put(field.getName(), val);
					} catch (IllegalAccessException ignored) {
						// This should not happen with setAccessible(true)
					}
				}
			}
			if (cls == CraftWalletSourceConfig.class) {
				break;
			}
			// Move up to the superclass to collect its fields as well.
			cls = cls.getSuperclass();
		}

		TomlWriter writer = new TomlWriter();
		writer.write(map, path.toFile());
	}

	public CraftWalletModConfigClient getClientConfig() {
		return new CraftWalletModConfigClient(this);
	}
}
