/*
 * Builds the importer's output data model from an Analytic Server data source. It fetches the
 * model as a string from the server and caches that string together with the data source name, so
 * a repeated request for the same source skips the server. getDataModelOperations compares the
 * requested name with the cached one, and onReset clears both cache properties. Property names use
 * the "AEImporter." prefix.
 */
package com.ibm.spss.aedata.peer;

import com.ibm.spss.aedata.helper.AnalyticServerAPIHelper;
import com.ibm.spss.aedata.util.Copyright;
import com.ibm.spss.aedata.util.DataModelHelper;
import com.ibm.spss.aedata.util.StringUtils;
import com.pasw.framework.common.core.Properties;
import com.pasw.framework.common.core.Structure;
import com.pasw.framework.common.data.DataModel;
import com.pasw.framework.common.extension.data.DataModelOperation;
import com.pasw.framework.common.extension.spi.OutputDataModelProvider;
import com.pasw.framework.common.extension.spi.PaswDataModelException;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.remote.RemoteClient;

import java.util.List;

@Copyright
public class ImportPeer extends AEDataPeer implements OutputDataModelProvider{
	//property name prefix:
	private static final String CONTEXT="AEImporter.";
	protected String getASConnectionPropertyName() {return CONTEXT+CONNECTION_PROPERTY;}
	public String getDataSourcePropertyName() {return CONTEXT+DATA_SOURCE_PROPERTY;}

	//cache the datamodel;
	protected static final String DATA_SOURCE_CACHE_PROPERTY = "data_source_name_cache";
	/**
	 * These cache keys have no context prefix, unlike the other property names of this class.
	 */
	protected static final String DATA_MODEL_CACHE_PROPERTY = "data_model_cache";

	public String getDataSourceCache(){ return (String)getProperty(DATA_SOURCE_CACHE_PROPERTY);}
	public String getDataModelCache(){ return (String)getProperty(DATA_MODEL_CACHE_PROPERTY);}
	public void setDataSourceCache(String dataSouceName){ setProperty(DATA_SOURCE_CACHE_PROPERTY,dataSouceName);}
	public void setDataModelCache(String dataModel){ setProperty(DATA_MODEL_CACHE_PROPERTY,dataModel);}

	public List<DataModelOperation> getDataModelOperations(DataModel dataModel, Properties properties) throws PaswDataModelException {

		String dataSourceName = (String) properties.getProperty(getDataSourcePropertyName());
		String dataModelString = StringUtils.getNonNullString(null);
		String dataSourceCache = getDataSourceCache();

		// Both names pass through getNonNullString before the comparison; on a match the server is
		// not contacted and the cached model string is used as it is.
		if (StringUtils.getNonNullString(dataSourceName).equals(StringUtils.getNonNullString(dataSourceCache))){
			dataModelString = getDataModelCache();
		}else{
			try{
				Structure connection = getAnalyticServerConnDescriptor();
				dataSourceName = (String)properties.getProperty(getDataSourcePropertyName());

				RemoteClient remoteClient = AnalyticServerAPIHelper.connect(connection);
				try{
					dataModelString = AnalyticServerAPIHelper.getDataModelString(remoteClient, dataSourceName);
				}finally{
					// Disconnecting in finally releases the client even when fetching the model
					// throws.
					AnalyticServerAPIHelper.disconnect(remoteClient);
				}

			}catch (ApiException e) {
				// Both the API exception and any other failure are rethrown as
				// PaswDataModelException carrying the original message and cause.
				throw new PaswDataModelException(e.getLocalizedMessage(),e);
			}catch (Exception e) {
				throw new PaswDataModelException(e.getLocalizedMessage(),e);
			}

			//record cache
			setDataSourceCache(dataSourceName);
			setDataModelCache(dataModelString);
		}

		// Both paths end here, turning the cached or fetched model string into operations.
		return DataModelHelper.generateDataModelOperations(dataModelString);
	}

	@Override
	public void onReset() {
		// Clearing both entries makes the next getDataModelOperations call compare against an
		// empty cache.
		setDataSourceCache(null);
		setDataModelCache(null);
		super.onReset();
	}

}
