package com.id.idlogik.serialization;

import com.id.idlogik.app.ParameterErrorDescriptor;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.ResultItemType;
import com.id.idlogik.app.Task;
import com.id.idlogik.app.TaskUtils;
import com.id.idlogik.serialization.cache.BeanCache;
import com.id.idlogik.serialization.cache.DefaultBeanCache;
import com.id.idlogik.serialization.cache.DefaultFieldCache;
import com.id.idlogik.serialization.cache.DefaultIdLogikAnnotationCache;
import com.id.idlogik.serialization.cache.FieldCache;
import com.id.idlogik.serialization.cache.IdLogikAnnotationCache;
import com.id.idlogik.serialization.handler.ContentHandler;
import com.id.idlogik.serialization.handler.PrimitiveContentHandler;
import com.id.idlogik.serialization.jaxb.JaxbToIdLogikAnnotationConverter;
import com.id.idlogik.serialization.types.DefaultResultItemTypeMapper;
import com.id.idlogik.serialization.types.PrimitiveTypeConverter;
import com.id.idlogik.serialization.types.ResultItemTypeMapper;
import com.id.shared.MissingRequiredParameter;
import com.id.shared.app.util.NullStringBuilder;
import com.id.shared.app.util.TextUtils;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;

import net.sf.cglib.proxy.Factory;

import org.hibernate.proxy.HibernateProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerializationUtils {

	private static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";

	private static final String FORMAT_TIME = "HH:mm:ss";

	private static final String FORMAT_DATE = "yyyy-MM-dd";

	/**
	 * This is used both as a regex in String.split and as a single char for TextUtils.split, so it
	 * must stay one character with no regex meaning. String.split also drops trailing empty parts,
	 * so "a,b," yields [a, b].
	 */
	private static final String LIST_DELIMITER = ",";

	private static final String EXCEPTION_GETID = "Error while retrieving IdLogikEntity-Id from class '%s'";

	private static final String EXCEPTION_SERIALIZE = "Error while serialization of id logik entity";

	private static final String EXCEPTION_DESERIALIZE = "Error while deserialization of id logik entity";
	
	/**
	 * Key für SERIALIZE_COLLECTIONS
	 */
	public static final String KEY_SERIALIZE_COLLECTIONS = "SERIALIZE_COLLECTIONS";
	
	/**
	 * Key für Serialisierungsparameter "SKIP_COLLECTIONS"
	 */
	public static final String KEY_SKIP_ATTRIBUTES = "SKIP_COLLECTIONS";

	/**
	 * Key für den Serialisierungsparameter WITH_ATTRIBUTES
	 */
	public static final String KEY_WITH_ATTRIBUTES = "WITH_ATTRIBUTES";

	/**
	 * Key für Parameter VALUE_STRING_ATTRIBUTE_ORDER
	 */
	public static final String KEY_VALUE_STRING_ATTRIBUTE_ORDER = "VALUE_STRING_ATTRIBUTE_ORDER";

	/**
	 * Key für Parameter ATTRIBUTE_LIST
	 */
	public static final String KEY_ATTRIBUTE_LIST = "ATTRIBUTE_LIST";
	
	/**
	 * Key für Parameter SERIALIZE_ONLY_ENTITY_ID
	 */
	public static final String KEY_SERIALIZE_ONLY_ENTITY_ID = "SERIALIZE_ONLY_ENTITY_ID";

	/**
	 * Key für Parameter FORMAT_DATETIME
	 */
	public static final String KEY_FORMAT_DATETIME = "FORMAT_DATETIME";

	/**
	 * Key für Parameter FORMAT_DATE
	 */
	public static final String KEY_FORMAT_DATE = "FORMAT_DATE";

	/**
	 * Key für Parameter FORMAT_TIME
	 */
	public static final String KEY_FORMAT_TIME = "FORMAT_TIME";
	
    /**
     * Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SerializationUtils.class);    

	/**
	 * Cache für effizienten Zugriff auf Felder-Metadaten.
	 */
	private static final FieldCache FIELD_CACHE = new DefaultFieldCache();
	
	/**
	 * Cache für effizienten Zugriff auf Annotationen.
	 */
	private static final IdLogikAnnotationCache ANNOTATION_CACHE = new DefaultIdLogikAnnotationCache(FIELD_CACHE);
	
	/**
	 * Cache für effizienten Zugriff auf Bean-Metadaten.
	 */
	private static final BeanCache BEAN_CACHE	= new DefaultBeanCache();
	
	/**
	 * Mapper für das automatische Erkennen des Typs
	 */
	private static final ResultItemTypeMapper TYPE_MAPPER	= new DefaultResultItemTypeMapper();	
	
	private static final String MSG_MISSING_PARAMETER = "Missing parameter";
	
	private static final String MSG_ILLEGAL_VALUE = "Illegal value";
	
	
	/**
	 * Ermittelt über die Annotation {@link IdLogikEntity}, ob es sich um eine
	 * Idlogik-Entität handelt.
	 */
	public static boolean isIdlogikEntity(Class<?> clazz) {
		return isIdlogikEntity(ANNOTATION_CACHE, clazz);
	}

	public static boolean isIdlogikEntity(IdLogikAnnotationCache annotationCache, Class<?> clazz) {
		return annotationCache.getClassAnnotation(clazz, IdLogikEntity.class)!= null;
	}
	
	/**
	 * Ermittelt das Id-Feld, das als {@link IdLogikId} annotiert ist per
	 * Reflection und liefert den aktuellen Inhalt des Feldes.
	 * 
	 * @param entity Entityinstanz zum Ermitteln der Id.
	 */
	public static Object getIdLogikId(IdLogikAnnotationCache annotationCache, Object entity) {
		if ( entity == null) {
			return null;
		}
		// Proxy subclasses are replaced by the entity class so that annotation and bean lookups
		// see the mapped class.
		Class clazz = getNonProxyClass( entity.getClass());
	
		try {

			PropertyDescriptor[] pds = BEAN_CACHE.getBeanInfo(clazz).getPropertyDescriptors();
			for( PropertyDescriptor pd : pds) {
				Annotation a = annotationCache.getFieldAnnotation(clazz,  pd.getName(),IdLogikId.class);
				if ( a != null) {
					// The first property with IdLogikId wins, and its getter is invoked on the
					// original, possibly proxied, object.
					return pd.getReadMethod().invoke( entity);
				}
			}
			return null;
			
		} catch (IntrospectionException e) {
			LOGGER.error( String.format( EXCEPTION_GETID, clazz.getName()), e);
		} catch (InvocationTargetException e) {
			LOGGER.error( String.format( EXCEPTION_GETID, clazz.getName()), e);
		} catch (IllegalAccessException e) {
			LOGGER.error( String.format( EXCEPTION_GETID, clazz.getName()), e);
		} catch (IllegalArgumentException e) {
			LOGGER.error( String.format( EXCEPTION_GETID, clazz.getName()), e);
		} 

		return null;
	}
	
	public static Class<?> getIdLogikIdType( Object entity) {
		if ( entity == null) {
			return null;
		}
		
		return getIdLogikIdType(getNonProxyClass( entity.getClass()));
	}
	
	public static Class getIdLogikIdType( Class clazz) {
		Objects.requireNonNull(clazz);
		
		try {

			PropertyDescriptor[] pds = BEAN_CACHE.getBeanInfo(clazz).getPropertyDescriptors();
			for( PropertyDescriptor pd : pds) {
				Field f = getField(clazz, pd.getName());
				if ( f != null) {
					// This reads the annotation from the field directly, not through the
					// annotation cache, so the XML fallback does not apply here.
					if ( f.getAnnotation(IdLogikId.class) != null) {
						return f.getType();						
					}
				}
			}

			// *********************************************
			// * Vererbung berücksichtigen.
			// *********************************************
			if ( clazz != Object.class) {
				return getIdLogikIdType(clazz.getSuperclass());
			}
			
			return null;
		} catch (IntrospectionException e) {
			LOGGER.error( String.format( EXCEPTION_GETID, clazz.getName()), e);
		} catch (IllegalArgumentException e) {
			LOGGER.error( String.format( EXCEPTION_GETID, clazz.getName()), e);
		} 

		return null;
	}
	
	/**
	 * Helper zum ermitteln von Metadaten eines Felds
	 * @param clazz	Klasse, in der das Property liegt.
	 * @param property Name des Properties
	 * @return Field-Metainformationen oder null.
	 */
	public static Field getField(Class<?> clazz, String property) {
		return FIELD_CACHE.getField(clazz, property);
	}
	
	
	/**
	 * Versucht eine IdLogik-Entität auf Basis des IntrospectionFrameworks zu deserialisieren.
	 * 
	 * @param task  	Aktueller Taskkontext
	 * @param entity 	Bestehende Entität (null bei Neuanlage)
	 * @param targetType Klasse für die neue Instanz.
	 * @return Erzeugte Entität oder null (z.B., wenn targetType kein IdLogikEntity ist)
	 */
	public static <K>K deserializeIdLogikEntity(Task task, K entity, Class<K> targetType) {
		return deserializeIdLogikEntity(task, entity, targetType, (SerializationContext)null);
	}

	/**
	 * Versucht eine IdLogik-Entität auf Basis des IntrospectionFrameworks zu deserialisieren.
	 * 
	 * @param task  	Aktueller Taskkontext
	 * @param entity 	Bestehende Entität (null bei Neuanlage)
	 * @param targetType Klasse für die neue Instanz.
	 * @param formatParameters Format-Buchstabe für Datum
	 * @return Erzeugte Entität oder null (z.B., wenn targetType kein IdLogikEntity ist)
	 */
	public static <K>K deserializeIdLogikEntity(Task task, K entity, Class<K> targetType, Map<Class,Properties> formatParameters) {
		return deserializeIdLogikEntity(task, entity, targetType, (SerializationContext)null, formatParameters);
	}
	
	/**
	 * Versucht eine IdLogik-Entität auf Basis des IntrospectionFrameworks zu deserialisieren.
	 * 
	 * @param task  	Aktueller Taskkontext
	 * @param entity 	Bestehende Entität (null bei Neuanlage)
	 * @param targetType Klasse für die neue Instanz.
	 * @param context	Kontext für Custom-Mapping
	 * @return Erzeugte Entität oder null (z.B., wenn targetType kein IdLogikEntity ist)
	 */
	public static <K>K deserializeIdLogikEntity(Task task, K entity, Class<K> targetType, SerializationContext context) {
		return deserializeIdLogikEntity(task, entity, targetType, context, null);
	}
	
	/**
	 * Versucht eine IdLogik-Entität auf Basis des IntrospectionFrameworks zu deserialisieren.
	 * 
	 * @param task  	Aktueller Taskkontext
	 * @param entity 	Bestehende Entität (null bei Neuanlage)
	 * @param targetType Klasse für die neue Instanz.
	 * @param context	Kontext für Custom-Mapping
	 * @param formatParameters Format-Buchstabe für Datum
	 * @return Erzeugte Entität oder null (z.B., wenn targetType kein IdLogikEntity ist)
	 */
	public static <K>K deserializeIdLogikEntity(Task task, K entity, Class<K> targetType, SerializationContext context, Map<Class,Properties> formatParameters) {
		return deserializeIdLogikEntity(task.getParameter(), entity, targetType, task, context, formatParameters);
	}
	
	/**
	 * Wie {@link #deserializeIdLogikEntity(Task, Object, Class)}, allerdings ohne Taskkontext.
	 * 
	 * @param params	Parameter, die zum Ermitteln von Feldern verwendet werden.
	 * @param targetType Klasse für die neue Instanz.
	 * @return Erzeugte Entität oder null (z.B., wenn targetType kein IdLogikEntity ist)
	 */
	public static <K>K deserializeIdLogikEntity(Properties params, K entity, Class<K> targetType) {
		return deserializeIdLogikEntity(params, entity, targetType,(Map<Class,Properties>)null);
	}
	
	/**
	 * Wie {@link #deserializeIdLogikEntity(Task, Object, Class)}, allerdings ohne Taskkontext.
	 * 
	 * @param params	Parameter, die zum Ermitteln von Feldern verwendet werden.
	 * @param targetType Klasse für die neue Instanz.
	 * @param formatParameters Format-Buchstabe für Datum
	 * @return Erzeugte Entität oder null (z.B., wenn targetType kein IdLogikEntity ist)
	 */
	public static <K>K deserializeIdLogikEntity(Properties params, K entity, Class<K> targetType, Map<Class,Properties> formatParameters) {
		return deserializeIdLogikEntity(params, entity, targetType, null, null, formatParameters);
	}
	
	
	
	public static String temporalToString( Date date, IdLogikTemporal temporal, Properties parameters) {
		SimpleDateFormat sdf = null;
		
		// A new SimpleDateFormat is built per call because instances are not thread-safe. Any
		// temporal without a case here, such as NONE, yields null. The default time zone and
		// locale apply.
		switch( temporal ) {
		case DATE:
			if (parameters != null && parameters.containsKey(KEY_FORMAT_DATE)) {
				sdf = new SimpleDateFormat( parameters.getProperty(KEY_FORMAT_DATE));
			} else {
				sdf	= new SimpleDateFormat( FORMAT_DATE);
			}
			break;
			
		case TIME:
			if (parameters != null && parameters.containsKey(KEY_FORMAT_TIME)) {
				sdf = new SimpleDateFormat( parameters.getProperty(KEY_FORMAT_TIME));
			} else {
				sdf	= new SimpleDateFormat( FORMAT_TIME);
			}
			break;
	
		case	TIMESTAMP:
			if (parameters != null && parameters.containsKey(KEY_FORMAT_DATETIME)) {
				sdf = new SimpleDateFormat( parameters.getProperty(KEY_FORMAT_DATETIME));
			} else {
				sdf	= new SimpleDateFormat( FORMAT_DATETIME);
			}
			break;
			
		}
		if ( sdf == null) {
			return null;
		}
		return sdf.format( date);
	}
	
	public static Date stringToTemporal( String temporalStr, IdLogikTemporal temporal, Properties parameters) throws ParseException {
		SimpleDateFormat sdf = null;
		
		switch( temporal ) {
		case DATE:
			if (parameters != null && parameters.containsKey(KEY_FORMAT_DATE)) {
				sdf = new SimpleDateFormat( parameters.getProperty(KEY_FORMAT_DATE));
			} else {
				sdf	= new SimpleDateFormat( FORMAT_DATE);
			}
			break;
			
		case TIME:
			if (parameters != null && parameters.containsKey(KEY_FORMAT_TIME)) {
				sdf = new SimpleDateFormat( parameters.getProperty(KEY_FORMAT_TIME));
			} else {
				sdf	= new SimpleDateFormat( FORMAT_TIME);
			}
			break;
	
		case	TIMESTAMP:
			if (parameters != null && parameters.containsKey(KEY_FORMAT_DATETIME)) {
				sdf = new SimpleDateFormat( parameters.getProperty(KEY_FORMAT_DATETIME));
			} else {
				sdf	= new SimpleDateFormat( FORMAT_DATETIME);
			}
			break;
			
		}
		
		if ( sdf == null) {
			return null;
		}
		// Strict parsing rejects impossible values, such as day 30 in February, instead of rolling
		// them into the next month. parse(String) may still stop before the end of the text and
		// ignore trailing characters.
		sdf.setLenient(false);
		
		return sdf.parse( temporalStr);
	}
	
	
	public static Date readTemporalFromProperties(Properties  params, String key, Date defaultValue,
			boolean noExceptionIfMissing, IdLogikTemporal temporal, Properties formatProperties) throws MissingRequiredParameter, ParseException {
		
		String temporalStr = params.getProperty( key);
		if (temporalStr == null) {
			if ( noExceptionIfMissing) {
				return defaultValue;
			} 
			throw new MissingRequiredParameter(key);			
		}
		
		// An empty string is treated exactly like an absent key.
		if ( temporalStr.length() == 0 ) {
			if ( noExceptionIfMissing) {
				return defaultValue;
			} else {
				throw new MissingRequiredParameter(key);
			}
		}

		return stringToTemporal(temporalStr, temporal, formatProperties);
	}
	
	public static Date readTemporalFromTask(Task task, String key, Date defaultValue,
			boolean noExceptionIfMissing, IdLogikTemporal temporal, Properties formatProperties) throws MissingRequiredParameter, ParseException {
		return readTemporalFromTask(task, task.getParameter(), key, defaultValue, noExceptionIfMissing, temporal, formatProperties);
	}
	
	public static Date readTemporalFromTask(Task task, Properties  params, String key, Date defaultValue,
			boolean noExceptionIfMissing, IdLogikTemporal temporal, Properties formatProperties) throws MissingRequiredParameter, ParseException {
		try {
			return readTemporalFromProperties( params, key, defaultValue, noExceptionIfMissing, temporal, formatProperties);
		} catch (MissingRequiredParameter e) {
			// A missing value is reported with code 2 and an empty value. Any other failure is
			// reported with code 1 and the raw string. Both are rethrown as
			// IllegalArgumentException so the caller aborts.
			task.addParameterError(new ParameterErrorDescriptor(key, "", MSG_MISSING_PARAMETER, 2));
			throw new IllegalArgumentException(e);
		} catch( Exception e) {
			String strParam	= params.getProperty(key);
			task.addParameterError(new ParameterErrorDescriptor(key, strParam, MSG_ILLEGAL_VALUE, 1));
			throw new IllegalArgumentException(e);
		}
	}
	
	public static void collectRequiredParameters(Class<?> type, Set<String> requiredParameters){
		if ((requiredParameters == null) || (type == null)) {
			return;
		}
		
		for ( Annotation a: type.getAnnotations() ) {
			if ( a.annotationType() == IdLogikEntity.class ) {
				IdLogikEntity idAnn = (IdLogikEntity)a;
				// An explicit list on the annotation wins. Only an empty list falls back to the
				// inheritFrom type, and void.class there means none.
				if ( idAnn.requiredAttributesForCreation() == null || idAnn.requiredAttributesForCreation().length == 0) {
					if ( idAnn.inheritFrom() != void.class) {
						collectRequiredParameters(idAnn.inheritFrom(), requiredParameters);
					}
				} else {
					for ( String reqString : idAnn.requiredAttributesForCreation()) {
						requiredParameters.add(reqString);
					}
				}
				break;
			}
		}

		// Fields are scanned only if nothing was collected so far. Passing a non-empty set
		// therefore skips the field scan, and a type whose annotation lists required attributes
		// ignores the required flags on its fields. The field scan covers this type only, not the
		// inheritFrom type.
		if (requiredParameters.size() == 0) {
			try {
				
				PropertyDescriptor[] pds	= BEAN_CACHE.getBeanInfo(type).getPropertyDescriptors();
				for( PropertyDescriptor pd : pds) {
					Field f	= getField(type, pd.getName());
					if ( f == null) {
						continue;
					}
					
					Annotation a	= ANNOTATION_CACHE.getFieldAnnotation(type, pd.getName(), IdLogikAttribute.class);
					if ( a != null) {
						IdLogikAttribute ida	= (IdLogikAttribute)a;
						if ( ida.required() == true) {
							requiredParameters.add(ida.name());
						}
					}
				}
				
			} catch (IntrospectionException e) {
				LOGGER.error("Laufzeitfehler", e);
			}
		}
	}

	/**
	 * Prüft, ob alle für das Erstellen eines Objekts vom angegebenen Typ notwendigen Parameter gesetzt sind.
	 * 
	 * @param task	Aktueller Taskkontext.
	 * @param targetType	Typ, dessen Attribute geprüft werden.
	 * @return	true, wenn alle Parameter gesetzt sind, ansonsten false.
	 * 
	 * @see #checkRequiredParameters(Task, Properties, Class)
	 */
	public static boolean checkRequiredParameters( Task task, Class<?> targetType) {
		return checkRequiredParameters(task, task.getParameter(), targetType);
	}
	
	/**
	 * Prüft, ob alle für das Erstellen eines Objekts vom angegebenen Typ notwendigen Parameter gesetzt sind.
	 * @param task	Aktueller Taskkontext. Darf null sein. (Exceptions für fehlende Parameter werden dann nicht gesetzt).
	 * @param params	Parameter der aktuellen Anfrage.
	 * @param targetType	Typ, dessen Attribute geprüft werden.
	 * @return	true, wenn alle Parameter gesetzt sind, ansonsten false.
	 */
	public static boolean checkRequiredParameters(Task task, Properties params, Class<?> targetType) {
		Set<String> reqParams	= new HashSet<String>();
		collectRequiredParameters(targetType, reqParams);
		boolean success = true;
		for ( String reqParam : reqParams) {
			// Only presence is checked, so a key with an empty value counts as set. Every missing
			// key is reported, not only the first.
			if ( params.containsKey(reqParam) == false ) {
				if ( task != null) {
					task.addParameterError(new ParameterErrorDescriptor(reqParam, "", MSG_MISSING_PARAMETER, 2));
				}
				success = false;
			}
		}
		
		return success;
	}
	
	/**
	 * Wie {@link #deserializeIdLogikEntity(Task, Object, Class)}, allerdings mit expliziten Parametern.
	 * @param params	Parameter, die zum Ermitteln von Feldern verwendet werden.
	 * @param targetType Klasse für die neue Instanz.
	 * @return Erzeugte Entität oder null (z.B., wenn targetType kein IdLogikEntity ist)
	 */
	public static <K>K deserializeIdLogikEntity(Properties params, K entity, Class<K> targetType, Task task, SerializationContext context,  Map<Class,Properties> formatParameters) {
		return deserializeIdLogikEntity(params, entity, targetType, task, context, formatParameters, false);
	}
	

	public static <K>K deserializeIdLogikEntity(Properties params, K entity, Class<K> targetType, List<FieldChange> changes) {
		return deserializeIdLogikEntity(params, entity, targetType, null, null, null, false, changes);
	}
	
	public static <K>K deserializeIdLogikEntity(Properties params, K entity, Class<K> targetType, Map<Class,Properties> formatParameters, List<FieldChange> changes) {
		return deserializeIdLogikEntity(params, entity, targetType, null, null, formatParameters, false, changes);
	}
	
	/**
	 * Wie {@link #deserializeIdLogikEntity(Task, Object, Class)}, allerdings mit expliziten Parametern.
	 * @param params	Parameter, die zum Ermitteln von Feldern verwendet werden.
	 * @param targetType Klasse für die neue Instanz.
	 * @param isNew Flag, ob gerade neue Entität angelegt wird, dann werden alle Attribute auch mit null korrekt initialisiert.
	 * @return Erzeugte Entität oder null (z.B., wenn targetType kein IdLogikEntity ist)
	 */
	public static <K>K deserializeIdLogikEntity(Properties params, K entity, Class<K> targetType, Task task, SerializationContext context,  Map<Class,Properties> formatParameters, boolean isNew) {
		return deserializeIdLogikEntity(params, entity, targetType, task, context, formatParameters, isNew, null);
	}

	
	public static <K>K deserializeIdLogikEntity(Properties params, K baseEntity, Class<K> targetType, Task task, SerializationContext context, Map<Class,Properties> formatParameters, boolean isNew, Collection<FieldChange> changes) {
		// With the XML fallback, a new converter wraps the shared cache on every call.
		IdLogikAnnotationCache usedCache = context != null && context.isUseXmlAnnotationsAsFallback() ? new JaxbToIdLogikAnnotationConverter(ANNOTATION_CACHE) : ANNOTATION_CACHE;
		
		Function<String,String> paramNameConverter = Optional.ofNullable( context).map( SerializationContext::getNameConverter).orElseGet( Function::identity);
		ContentHandler contentHandler = new PrimitiveContentHandler(context == null ? null : context.getContentHandler(), new PrimitiveTypeConverter());	
				
		if (isIdlogikEntity( usedCache, targetType) == false) {
			return null;
		}
		
		K entity = baseEntity;
		try {
			boolean usedIsNew = isNew;
			
			// A missing entity is created through the public no-arg constructor, and it always
			// counts as new. If creation fails, the exception is logged and null is returned. A
			// missing required parameter or an unreadable value throws an unchecked exception
			// (without a task an IllegalArgumentException); any other failure after this point
			// returns the partly filled entity.
			if ( entity == null) {
				entity	= targetType.newInstance();
				usedIsNew = true;
			}
			
			PropertyDescriptor[] pds	= BEAN_CACHE.getBeanInfo(targetType).getPropertyDescriptors();
			
			Properties tmpFormatParameters = null;
			if ( formatParameters != null) {
				// Formats are taken for the exact target type, and nested references do not
				// inherit them.
				tmpFormatParameters = formatParameters.get(targetType);
			}
			
			Set<String> processedAttributes	= new HashSet<String>();
			
			boolean unprocessedAttributeExists = false;
			int processedBefore = 0;
			// Each pass handles only attributes whose dependencies are all in processedAttributes.
			// Any attribute still waiting sets unprocessedAttributeExists, and that triggers
			// another full pass as long as the previous pass processed something. Attributes
			// already handled are skipped by name on later passes.
			do {
			
				unprocessedAttributeExists = false;
				processedBefore = processedAttributes.size();
			
				for( PropertyDescriptor pd : pds) {
					Field f	= getField(targetType, pd.getName());
					Annotation a	= usedCache.getFieldAnnotation(targetType, pd.getName(), IdLogikAnnotationCache.DEFAULT_MEMBER_TYPES);
					if ( a == null )  {
						continue;
					}
					
					if ( f == null ) {
						continue;
					}
					
					if ( a.annotationType() == IdLogikAttribute.class) {
						IdLogikAttribute ida	= (IdLogikAttribute)a;
						
						String usedName = paramNameConverter.apply( ida.name());
						if ( processedAttributes.contains( usedName) == true) {
							continue;
						}
						
						String[] dependencies = ida.dependencies();
						if ( dependencies != null) {
							boolean dependenciesExists = true;
							for ( String f2 :dependencies) {
								// Dependencies are converted by paramNameConverter, like the
								// attribute names held in processedAttributes. Collections are
								// held by their raw names.
								if ( processedAttributes.contains( paramNameConverter.apply( f2)) == false && processedAttributes.contains( f2) == false) {
									dependenciesExists = false;
									unprocessedAttributeExists = true;
								}
							}
							
							if ( dependenciesExists == false) {
								continue;
							}
						}
						
						processedAttributes.add( usedName);
						
						if ( isIdlogikEntity(usedCache, f.getType())) {
							boolean containsKey = params.containsKey(usedName); 
							boolean allowMissing = ida.required() == false || usedIsNew == false;
							// A reference is only touched when its key is present. An absent key
							// leaves the reference unchanged, even on a new entity, and no default
							// is applied to it.
							if ( containsKey == true) {
								String strValue = params.getProperty(usedName);
								if ( strValue != null && strValue.length() == 0) {
									// *********************************************
									// * Wenn explizit eine leere ID übermittelt wurde,
									// * dann soll das Feld nullifiziert werden.
									// *********************************************
									contentHandler.processReference(entity, f, null, context);
								} else {
									// Without a reference attribute, the value is parsed as the
									// IdLogikId type of the referenced entity. With one, it is
									// parsed as the type of that named attribute in the referenced
									// class. If no such attribute is found, the parameter is
									// ignored.
									if ( ida.reference().length() == 0) {
										Object value	= TaskUtils.readParamFromProperties( params, usedName, getIdLogikIdType(f.getType()), null, allowMissing);
										contentHandler.processReference(entity, f, value, context);
									} else {
										Field referenceField	= getIdLogikAttribute(f.getType(), ida.reference());
										if ( referenceField != null ) { 
											Object value	= TaskUtils.readParamFromProperties( params, usedName, referenceField.getType(), null, allowMissing);
											contentHandler.processReference(entity, f, value, context);
										}
									}
								}
							}
						} else {
							
							// *********************************************
							// * Attribut über Task-Properties einlesen
							// *********************************************
							boolean containsKey = params.containsKey(usedName); 
							boolean allowMissing = ida.required() == false || usedIsNew == false;
							IdLogikTemporal usedTemporal = ida.temporal();

							if ( ida.defaultNull() == false && containsKey == false) {
								// The default is written into the caller's params object itself,
								// so the caller sees it afterwards. containsKey was taken before
								// this write and stays false. For an existing entity the default
								// is therefore read but not applied to the field; only a new
								// entity receives it.
								params.setProperty(usedName, ida.defaultValue());
							}
							
							Object value = null;
							if ( task == null) {
								if ( usedTemporal == IdLogikTemporal.NONE) {
									value = TaskUtils.readParamFromProperties( params, usedName, f.getType(), null, allowMissing); 
								} else {
									value = readTemporalFromProperties( params, usedName, null, allowMissing, usedTemporal, tmpFormatParameters);
								}
							} else {
								if ( usedTemporal == IdLogikTemporal.NONE) {
									value = TaskUtils.readParamFromTask( task, params, usedName, f.getType(), null, allowMissing); 								
								} else {
									value = readTemporalFromTask( task, params, usedName, null, allowMissing, usedTemporal, tmpFormatParameters);
								}
							}
							
							// A null value is never passed to a primitive setter, because
							// reflection would throw IllegalArgumentException on unboxing null.
							// For an absent optional int, for example, the field keeps its current
							// value.
							if ( value != null || f.getType().isPrimitive() == false) {
							
								// An existing entity is changed only for keys that are present.
								// Absent keys leave its fields untouched, while a new entity has
								// every attribute written, including nulls for non-primitive
								// fields.
								if ( usedIsNew == true || containsKey == true ) {
									String valueBefore;

									if ( usedIsNew == false && changes != null) {
										Object oldValue = pd.getReadMethod().invoke( entity);
										valueBefore = oldValue != null ? oldValue.toString() : "";
									} else {
										valueBefore = null;
									}
									
									pd.getWriteMethod().invoke(entity, value);
									
									if ( usedIsNew == false && changes != null) {
										String valueAfter = value != null ? value.toString() : "";
										
										// Values are compared by toString, with null mapped to "".
										// A change from null to an empty string therefore produces
										// no FieldChange. valueBefore is never null here, because
										// this branch runs under the same condition as the
										// assignment above.
										if ( valueBefore.equals(valueAfter) == false) {
											K referenceEntity = entity;
											changes.add(new FieldChange() {
												
												@Override
												public Object getEntity() {
													return referenceEntity;
												}
												
												@Override
												public String getFieldName() {
													return pd.getName();
												}
												
												@Override
												public String getOldValue() {
													return valueBefore;
												}
												
												@Override
												public String getNewValue() {
													return valueAfter;
												}
											});
										}
									}
								}
							}
						}
					} else if ( a.annotationType() == IdLogikCollection.class) {
						IdLogikCollection idc = (IdLogikCollection)a;
						
						Type elementType = getGenericType(f);
						boolean isPrimitive = TYPE_MAPPER.mapType(elementType) != ResultItemType.NONE;
						
						// Collections are read as a raw string and are always optional. A missing
						// value leaves the collection untouched.
						if ( processedAttributes.contains( idc.name()) == true) {
							continue;
						}
						processedAttributes.add( idc.name());
						
						
						String value;
						if ( task == null) {
							value = TaskUtils.readParamFromProperties( params, idc.name(), String.class, null, true);
						} else {
							value	= TaskUtils.readParamFromTask( task, params, idc.name(), String.class, null, true);
						}
						
						
						if ( isPrimitive) {							
							processPrimitiveCollection( elementType, params, entity, task, context, contentHandler, f, idc, value);
						} else {
							processEntityCollection( params, entity, task, context, contentHandler, f, idc, value);
						}
					}
				}
			} while ( unprocessedAttributeExists == true && processedAttributes.size() > processedBefore);
				
			
			
			
			return entity;
		} catch (InstantiationException e) {
			LOGGER.error(EXCEPTION_DESERIALIZE, e);
		} catch (IntrospectionException e) {
			LOGGER.error(EXCEPTION_DESERIALIZE, e);
		} catch (InvocationTargetException e) {
			LOGGER.error(EXCEPTION_DESERIALIZE, e);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		} catch (MissingRequiredParameter e) {
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			LOGGER.error(EXCEPTION_DESERIALIZE, e);
		}
		
		return entity;
	}
	
	
	private static <K> void processPrimitiveCollection(Type collectionType, Properties params, K entity, Task task, SerializationContext context,
					ContentHandler contentHandler,
					Field f, IdLogikCollection idc, String value) {
		if ( value == null ) {
			return;
		}
		
		contentHandler.processPrimitiveCollection(collectionType, entity, f, TextUtils.split(value, LIST_DELIMITER.charAt(0)), context);
	}
	

	private static <K> void processEntityCollection(Properties params, K entity, Task task, SerializationContext context,
					ContentHandler contentHandler, Field f, IdLogikCollection idc, String value) {
		if ( value == null ) {
			return;
		}
		
		List<String> elements = TextUtils.split(value, LIST_DELIMITER.charAt(0));
		List<Properties> propertyElements = new ArrayList<Properties>();
		for ( String element : elements) {
			Properties elementProperties = new Properties();
			if ( element.length() == 0) {
				continue;
			}
			
			// Each non-empty element is expected to be wrapped in one opening and one closing
			// character, which are cut off here. Entries are "key=value" separated by "|". For
			// example, "{a=1|b=2},{a=3}" yields two Properties, {a=1,b=2} and {a=3}. Values cannot
			// contain "," or "|", and an entry with no "=" or with "=" first is dropped.
			element = element.substring(1,  element.length()-1);					
			List<String> elementEntries = TextUtils.split(element, '|');
		
			for ( String elementEntrie : elementEntries) {
				int idx = elementEntrie.indexOf('=');							
				if ( idx > 0) {
					elementProperties.put( elementEntrie.substring(0,idx), elementEntrie.substring(idx+1));
				}
			}
			
			propertyElements.add( elementProperties);					
		}
		
		contentHandler.processCollection(entity, f, propertyElements, context);
		
	}

	

	
	private static Type getGenericType( Field field) {
		Objects.requireNonNull(field);
		
		Type type = field.getGenericType(); 
		if ( type instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType)type;
			return pt.getActualTypeArguments()[0];
		}
		
		return null;
	}
	
	
	/**
	 * Serialisiert alle auf Felder-Ebene mit {@link IdLogikAttribute} annotierte Felder
	 * einer Entität mit der Serialisierungstiefe 2.
	 * 
	 * @param entity	IdLogikEntity, dessen Felder serialisiert werden sollen.
	 */
	public static ResultItem serializeIdLogikEntity(Object entity) {
		return serializeIdLogikEntity(entity, null, 2, null);
	}
	
	public static ResultItem serializeIdLogikEntity(Object entity, SerializationContext context, int depth) {
		return serializeIdLogikEntity(entity, null, depth, context);
	}


	public static ResultItem serializeIdLogikEntity(Object entity, SerializationContext context) {
		return serializeIdLogikEntity(entity, context, 2);
	}
	
	/**
	 * Serialisiert alle auf Felder-Ebene mit {@link IdLogikAttribute} annotierte Felder
	 * einer Entität. Referenzierte Entitäten werden bis zur angegebenen Tiefe rekursiv serialisiert.
	 * 
	 * @param entity	IdLogikEntity, dessen Felder serialisiert werden sollen.
	 * @param formatParameters Format-Buchstabe für Datum
	 * @param maxDepth	Maximale Serialisierungstiefe
	 */
	public static ResultItem serializeIdLogikEntity(Object entity, Map<Class,Properties> formatParameters, int maxDepth) {
		return serializeIdLogikEntity(null, entity, formatParameters, maxDepth, null);
	}
	
	/**
	 * Serialisiert alle auf Felder-Ebene mit {@link IdLogikAttribute} annotierte Felder
	 * einer Entität. Referenzierte Entitäten werden bis zur angegebenen Tiefe rekursiv serialisiert.
	 * 
	 * @param entity	IdLogikEntity, dessen Felder serialisiert werden sollen.
	 * @param formatParameters Format-Buchstabe für Datum
	 * @param maxDepth	Maximale Serialisierungstiefe
	 */
	public static ResultItem serializeIdLogikEntity(Object entity, Map<Class,Properties> formatParameters, int maxDepth, SerializationContext context) {
		return serializeIdLogikEntity(null, entity, formatParameters, maxDepth, context);
	}
	
	/**
	 * Serialisiert alle auf Felder-Ebene mit {@link IdLogikAttribute} annotierte Felder
	 * einer Entität. Referenzierte Entitäten werden bis zur angegebenen Tiefe rekursiv serialisiert.
	 *
	 * @param entity	IdLogikEntity, dessen Felder serialisiert werden sollen.
	 * @param formatParameters Format-Buchstabe für Datum
	 * @param maxDepth	Maximale Serialisierungstiefe
	 */
	public static ResultItem serializeIdLogikEntity(ResultItem root, Object entity, Map<Class,Properties> formatParameters, int maxDepth, SerializationContext context) {
		return serializeIdLogikEntity(root, entity, formatParameters, maxDepth, false, context);
	}
	
	/**
	 * Only one level is unwrapped, and only for cglib Factory and HibernateProxy subclasses. All
	 * other classes are returned as is.
	 */
	public static Class<?> getNonProxyClass(Class<?> clazz) {
		if ( Factory.class.isAssignableFrom(clazz)) {
			return clazz.getSuperclass();
		}
		
		if ( HibernateProxy.class.isAssignableFrom(clazz)) {
			return clazz.getSuperclass();
		}
		return clazz;
	}
	
	/**
	 * Serialisiert alle auf Felder-Ebene mit {@link IdLogikAttribute} annotierte Felder
	 * einer Entität. Referenzierte Entitäten werden bis zur angegebenen Tiefe rekursiv serialisiert.
	 *
	 * @param entity	IdLogikEntity, dessen Felder serialisiert werden sollen.
	 * @param formatParameters Format-Buchstabe für Datum
	 * @param maxDepth	Maximale Serialisierungstiefe
	 */
	public static ResultItem serializeIdLogikEntity(ResultItem root, Object entity, Map<Class,Properties> formatParameters, int maxDepth, boolean ignoreCollections, SerializationContext context) {
		// Depth 0 ends the recursion before the entity is examined. Callers decrement per
		// reference level.
		if ( maxDepth == 0) {
			return null;
		}
		
		if ( entity == null) {
			return null;
		}
		
		Properties params = null;
		if ( formatParameters != null) {
			// Parameters are looked up for the exact non-proxy class only, and superclass entries
			// are not consulted. Without an entry, all the defaults below apply.
			params = formatParameters.get(getNonProxyClass(entity.getClass()));
		}
		if ( params == null) {
			params = new Properties();
		}
		
		IdLogikAnnotationCache usedCache = context != null && context.isUseXmlAnnotationsAsFallback() ? new JaxbToIdLogikAnnotationConverter(ANNOTATION_CACHE) : ANNOTATION_CACHE;
		
		Function<String,String> paramNameConverter = Optional.ofNullable( context).map( SerializationContext::getNameConverter).orElseGet( Function::identity);
		
		boolean withAttributes	= true;
		boolean serializeCollections	= true;
		String[] attributeOrder = null;
		Set<String> skipAttributes = null;
		Set<String> withAttributeList = null;
		Set<String> onlyIdAttributeList = null;
		try {
			withAttributes	= TaskUtils.readParamFromProperties(params, KEY_WITH_ATTRIBUTES, Boolean.class, true, true);
			serializeCollections	= TaskUtils.readParamFromProperties(params, KEY_SERIALIZE_COLLECTIONS, Boolean.class, serializeCollections, true);
			
			String strAttributeOrder	= TaskUtils.readParamFromProperties(params, KEY_VALUE_STRING_ATTRIBUTE_ORDER, String.class, null, true);
			if ( strAttributeOrder != null && strAttributeOrder.length() != 0) {
				attributeOrder	= strAttributeOrder.split(LIST_DELIMITER);
			}
			
			// The set read under this key filters IdLogikAttribute fields and attribute-order
			// entries. Collection fields are not filtered by it.
			String strSkipAttributes = TaskUtils.readParamFromProperties(params, KEY_SKIP_ATTRIBUTES, String.class, null, true);
			if ( strSkipAttributes != null && strSkipAttributes.length() != 0) {
				skipAttributes	= new HashSet<String>();
				for ( String str : strSkipAttributes.split(LIST_DELIMITER)) {
					skipAttributes.add(str);
				}
			}
			
			String strWithAttributeList	= TaskUtils.readParamFromProperties(params, KEY_ATTRIBUTE_LIST, String.class, null, true);
			if ( strWithAttributeList != null && strWithAttributeList.length() != 0) {
				withAttributeList	= new HashSet<String>();
				for ( String str : strWithAttributeList.split(LIST_DELIMITER)) {
					withAttributeList.add(str);
				}
			}
				
			String strOnlyIdAttributeList	= TaskUtils.readParamFromProperties(params, KEY_SERIALIZE_ONLY_ENTITY_ID, String.class, null, true);
			if ( strOnlyIdAttributeList != null && strOnlyIdAttributeList.length() != 0) {
				onlyIdAttributeList	= new HashSet<String>();
				for ( String str : strOnlyIdAttributeList.split(LIST_DELIMITER)) {
					onlyIdAttributeList.add(str);
				}
			}
			
		} catch (MissingRequiredParameter e) {
			// Exception kann eigentlich nicht auftauchen.
		} catch (ParseException e) {
			// Exception kann eigentlich nicht auftauchen.
		}
		
		Class<?> clazz	= getNonProxyClass(entity.getClass());
		boolean idEntity = false;
		String entityName = null;			
		
		Annotation a = usedCache.getClassAnnotation(clazz, IdLogikEntity.class); 
		
		if ( a != null ) {
			idEntity = true;
			
			if ( entityName == null) {
				entityName = paramNameConverter.apply( ((IdLogikEntity)a).name());
			}
			
			// Attributes ignored by the annotation are merged into the skip set from the
			// parameters.
			for ( String str : ((IdLogikEntity)a).ignoreAttributes()) {
				if ( skipAttributes == null) {
					skipAttributes	= new HashSet<String>();
				}
				skipAttributes.add( str);
			}
			
			String[] attributeOrderFromEntity	= ((IdLogikEntity)a).attributeOrder();
			if ( attributeOrderFromEntity != null && attributeOrderFromEntity.length != 0) {
				// An order given in the parameters takes precedence over the order from the
				// annotation.
				if ( attributeOrder == null) {
					attributeOrder = attributeOrderFromEntity;
				}
			}
		}

			
		
		// *********************************************
		// * Wenn nicht mit @IdLogikEntity annotiert
		// * dann brauchen wir hier auch nicht weiterwurschteln.
		// *********************************************
		if ( idEntity == false) {
			return null;
		}
		
		Map<String,String> strAttributes	= new HashMap<String,String>();
		
		try {
			// A caller-supplied root, as passed for embedded entities, keeps its name and only has
			// its type forced to OBJECT.
			if ( root == null ) {
				root = new ResultItem(ResultItemType.OBJECT, entityName, "");
			} else {
				root.setType(ResultItemType.OBJECT);
			}
			
			PropertyDescriptor[] pds	= BEAN_CACHE.getBeanInfo(clazz).getPropertyDescriptors();
			
			for( PropertyDescriptor pd : pds) {

				Field f = getField(clazz, pd.getName());
				if ( f == null) {
					continue;
				}

				Annotation fieldAnnotation = usedCache.getFieldAnnotation(clazz, pd.getName(), IdLogikAnnotationCache.DEFAULT_MEMBER_TYPES);
				if ( fieldAnnotation == null) {
					continue;
				}
				
				if ( fieldAnnotation.annotationType() == IdLogikAttribute.class) {
					IdLogikAttribute ida	= (IdLogikAttribute)fieldAnnotation;
					IdLogikTemporal temporalType = ida.temporal();
					String usedName = paramNameConverter.apply( ida.name());
				
					if ( skipAttributes != null && skipAttributes.contains( usedName)) {
						continue;
					}
					
					if ( isIdlogikEntity( usedCache, f.getType())) {
						
						// A reference becomes a nested item at depth - 1 unless it names a
						// reference attribute or is listed under SERIALIZE_ONLY_ENTITY_ID. In
						// those two cases only a single value is written as an attribute.
						if ( ida.reference().length() == 0 && (onlyIdAttributeList == null || onlyIdAttributeList.contains(usedName) == false) ) {
							// *********************************************
							// * Referenz als eigenes Unterelement mit
							// * reduzierter Tiefe serialisieren.
							// *********************************************
							ResultItem subItem = serializeIdLogikEntity(pd.getReadMethod().invoke(entity), formatParameters, maxDepth - 1, context);
							// This is null when the reference is null or depth runs out, and then
							// nothing is added. The nested item is renamed to the attribute name.
							if ( subItem!= null ) {
								subItem.setName(usedName);
								root.addSubElement(subItem);
							}
						} else {
							String attributeName;

							Object aValue;
							// The referenced attribute is stored under the attribute name, and the
							// id is stored under the name plus "ID". For example, "customer"
							// yields "customerID".
							if ( ida.reference().length() != 0 ) {		
								aValue = getIdLogikAttribute(pd.getReadMethod().invoke(entity), ida.reference());
								attributeName = usedName;
							} else {
								aValue = getIdLogikId(usedCache, pd.getReadMethod().invoke(entity));
								attributeName = usedName + "ID";
							}
							
							if ( aValue != null ) {
								String aValueAsString = String.valueOf(aValue);
								// Only setAttribute depends on WITH_ATTRIBUTES and ATTRIBUTE_LIST.
								// Both map entries below are always recorded so that the attribute
								// order can use either key.
								if ( withAttributes == true && (withAttributeList == null || withAttributeList.contains(usedName)) )
								root.setAttribute(attributeName, aValueAsString);
								
								strAttributes.put(attributeName, aValueAsString);
								strAttributes.put(usedName, aValueAsString);
							}
						}
					} else {
						
						// Reference attributes also put their plain name into strAttributes. A
						// plain attribute declared later with the same name therefore throws. This
						// IllegalStateException is not in the catch list and propagates to the
						// caller. Null values are not recorded and so are not detected as
						// duplicates.
						if ( strAttributes.containsKey(usedName) == true) {
							throw new IllegalStateException(String.format( "Doppeltes Attribut '%s' gefunden.", usedName));
						}
						
						Object value = pd.getReadMethod().invoke(entity);
						String valueAsString;						
						if ( value != null ) {
							if ( temporalType == IdLogikTemporal.NONE) {
								valueAsString	= String.valueOf(value);								
							} else {
								// The value must be a Date, and it is formatted with the patterns
								// of this entity's class.
								valueAsString	= temporalToString((Date)value, temporalType, params);
							}

							if ( withAttributes == true && (withAttributeList == null || withAttributeList.contains(usedName)) ) {
								root.setAttribute(usedName, valueAsString);
							}
							strAttributes.put(usedName, valueAsString);
						}						
					}
				} else if ( fieldAnnotation.annotationType() == IdLogikEmbedded.class) {
					// An embedded field whose type is not an IdLogikEntity throws, and the
					// exception is not caught below.
					if ( isIdlogikEntity(usedCache, f.getType()) == false) {
						throw new IllegalStateException( "IdLogikEmbedded-Annotaton nur g\u00fcltig f\u00fcr IdLogikEntities");
					}
					
					Object value = pd.getReadMethod().invoke(entity);
					if ( value != null) {
						// The embedded entity is written into the same root with the same
						// maxDepth, so its attributes appear directly on the parent item. Its
						// strAttributes map is separate, so the duplicate check above does not
						// see names shared between the parent and the embedded entity.
						serializeIdLogikEntity(root, value, formatParameters, maxDepth, ignoreCollections || ((IdLogikEmbedded)fieldAnnotation).ignoreCollections(), context);
					}
					
				} else if ( fieldAnnotation.annotationType() == IdLogikCollection.class && serializeCollections == true && ignoreCollections == false) {
					// Collections are skipped at depth 1 or 0. A negative maxDepth never reaches
					// the 0 check at the top, because each level subtracts 1, so depth is not
					// limited and collections are always included. With the default depth of 2,
					// the root's collections are serialized and their elements are serialized at
					// depth 1, which leaves out the elements' own collections and references.
					if ( maxDepth <=1 && maxDepth >= 0) {
						continue;
					}
					
					IdLogikCollection idc = (IdLogikCollection)fieldAnnotation;
					
					if ( Collection.class.isAssignableFrom(f.getType()) == false) {
						throw new IllegalStateException( 
								String.format("Feld '%s' in Klasse '%s' ist keine Collection, wurde aber als IdLogikCollection gemappt.", f.getName(), clazz.getName()));
					}

					
					Object value	= pd.getReadMethod().invoke(entity);
					ResultItem collectionElement = new ResultItem(ResultItemType.ARRAY, idc.name(), "");
					
					if ( value != null) {
						Collection<?> aCollection = (Collection<?>)value;
						
						// The context may replace the collection with its own ordering, for
						// example for unordered sets.
						if ( context != null && context.isOrderedCollectionAvailable(entity, f)) {
							aCollection = context.getOrderedCollection(entity, f);
						}
						
						for ( Object subObj : aCollection) {
							// Null elements are dropped. Non-entity elements are typed by the
							// mapper and keep the raw object as their value.
							if ( subObj != null ) {
								if ( isIdlogikEntity(usedCache, getNonProxyClass( subObj.getClass()) )) {
									ResultItem subItem = serializeIdLogikEntity( subObj, formatParameters, maxDepth - 1, context);
									if ( subItem != null) {
										collectionElement.addSubElement(subItem);
									}
								} else {
									ResultItemType type	= TYPE_MAPPER.mapType(subObj.getClass());
									collectionElement.addSubElement( new ResultItem( type, null, subObj));
								}
							}
						}
						
					}
					
					// Empty and null collections are both left out of the output.
					if (collectionElement.getSubElements().size() != 0) {
						root.addSubElement(collectionElement);
					}
				}
			}
			
			// *********************************************
			// * Wenn das Array für die Attributreihenfolge da ist
			// * dann die Attribute "ordnen" und implizit in den Text
			// * der Entität als Text-Wert setzen.
			// *********************************************
			if ( attributeOrder != null ) {
				// The ordered values are joined with "|" into the item's text value. For an order
				// "name,city" the result is "Smith|Berlin", and skipped names contribute no
				// separator.
				NullStringBuilder sb	= new NullStringBuilder();
			
				for ( String attrName : attributeOrder) {
					if ( skipAttributes != null && skipAttributes.contains(attrName)) {
						continue;
					}
					
					if ( sb.length() != 0) {
						sb.append("|");
					}
					
					String strValue	= strAttributes.get(attrName);
					// *********************************************
					// * ID als String einsetzen, wenn explizit 
					// * anstelle des Enity-Objekts in der Definition
					// * spezifiziert.
					// *********************************************
					if ( strValue == null && onlyIdAttributeList != null && onlyIdAttributeList.contains(attrName)) {
						strValue= strAttributes.get(attrName + "ID");
					}
					sb.append(strValue);
				}
				
				root.setValue(sb.toString());
			}
			
			return root;
		} catch (IntrospectionException e) {
			LOGGER.error(EXCEPTION_SERIALIZE, e);
		} catch (InvocationTargetException e) {
			LOGGER.error(EXCEPTION_SERIALIZE, e);
		} catch (IllegalAccessException e) {
			LOGGER.error( EXCEPTION_SERIALIZE, e);
		} catch (IllegalArgumentException e) {
			// Reflection argument errors are logged and the whole item becomes null.
			// IllegalStateException is not caught and propagates.
			LOGGER.error( EXCEPTION_SERIALIZE, e);
		}
		
		return null;
	}
	
	public static Field getIdLogikAttribute(Class<?> clazz, String name) {
		try {
			PropertyDescriptor[] pds	= BEAN_CACHE.getBeanInfo(clazz).getPropertyDescriptors();
			for( PropertyDescriptor pd : pds) {
				Field f = getField(clazz, pd.getName());
				if ( f == null) {
					continue;
				}

				// Matching uses the raw annotation name and the shared cache, without the name
				// converter or the XML fallback.
				Annotation fieldAnnotation = ANNOTATION_CACHE.getFieldAnnotation(clazz, pd.getName(), IdLogikAttribute.class);
				if ( fieldAnnotation != null) {
					if( name.equals( ((IdLogikAttribute)fieldAnnotation).name())) {
						return f;
					}
				}
			}
		} catch (IntrospectionException e) {
			LOGGER.error(String.format(EXCEPTION_GETID, clazz.getName()), e);
		} catch (IllegalArgumentException e) {
			LOGGER.error(String.format(EXCEPTION_GETID, clazz.getName()), e);
		}
		
		for( Annotation a : clazz.getAnnotations()) {
			if ( a.annotationType() == IdLogikEntity.class) {
				IdLogikEntity ile = (IdLogikEntity)a;
				if ( ile.inheritFrom() != null) {
					return getIdLogikAttribute(
									ile.inheritFrom(), 
									name);
				}
			}
		}
		
		return null;
	}
	
	
	public static Object getIdLogikAttribute( Object entity, String name) {
		if ( entity == null) {
			return null;
		}
		Class<?> clazz = getNonProxyClass( entity.getClass());
	
		try {
			
			PropertyDescriptor[] pds	= BEAN_CACHE.getBeanInfo(clazz).getPropertyDescriptors();
			for( PropertyDescriptor pd : pds) {
				Field f = getField(clazz, pd.getName());
				if ( f == null) {
					continue;
				}

				Annotation fieldAnnotation = ANNOTATION_CACHE.getFieldAnnotation(clazz, pd.getName(), IdLogikAttribute.class);
				if ( fieldAnnotation != null) {
					if( name.equals( ((IdLogikAttribute)fieldAnnotation).name())) {
						return pd.getReadMethod().invoke( entity);
					}
				}
			}
			return null;
			
		} catch (IntrospectionException e) {
			LOGGER.error( String.format( EXCEPTION_GETID, clazz.getName()), e);
		} catch (InvocationTargetException e) {
			LOGGER.error( String.format( EXCEPTION_GETID, clazz.getName()), e);
		} catch (IllegalAccessException e) {
			LOGGER.error( String.format( EXCEPTION_GETID, clazz.getName()), e);
		} catch (IllegalArgumentException e) {
			LOGGER.error( String.format( EXCEPTION_GETID, clazz.getName()), e);
		}

		return null;
	}
	
	
	public static Map<String,Class> getMemberNamesWithGettersAndSettings(Class targetType, SerializationContext context) {
		Objects.requireNonNull(targetType);
		Objects.requireNonNull(context);

		IdLogikAnnotationCache usedCache = context.isUseXmlAnnotationsAsFallback() ? new JaxbToIdLogikAnnotationConverter(ANNOTATION_CACHE) : ANNOTATION_CACHE;

		Map<String,Class> values = new HashMap<String,Class>();

		Class clazz = getNonProxyClass(targetType);
		
		try {

			PropertyDescriptor[] pds	= BEAN_CACHE.getBeanInfo(clazz).getPropertyDescriptors();
			for( PropertyDescriptor pd : pds) {
				Field f = getField(clazz, pd.getName());
				if ( f == null) {
					continue;
				}

				Annotation fieldAnnotation = usedCache.getFieldAnnotation(clazz, pd.getName(), IdLogikAttribute.class);
				if ( fieldAnnotation != null) {
					// Keys are raw annotation names. Two properties with the same name keep the
					// type of the last one.
					values.put( ((IdLogikAttribute)fieldAnnotation).name(), pd.getPropertyType());
				}
			}
			
		} catch (IntrospectionException e) {
			LOGGER.error( String.format( EXCEPTION_GETID, clazz.getName()), e);
		} catch (IllegalArgumentException e) {
			LOGGER.error( String.format( EXCEPTION_GETID, clazz.getName()), e);
		}

		return values;
	}
	
	/**
	 * Old and new values hold toString results, with null shown as "".
	 */
	public static interface FieldChange {
		Object getEntity();
		String getFieldName();
		String getOldValue();
		String getNewValue();
	}

}
