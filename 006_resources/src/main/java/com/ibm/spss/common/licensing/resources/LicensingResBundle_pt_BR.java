/*
 * Supplies the Brazilian Portuguese texts for sign-in, sign-out, subscription and trial errors,
 * offline use, update downloads, dialog buttons and trace messages, as a ListResourceBundle keyed
 * by string identifiers. The standard resource bundle machinery calls getContents to build its
 * lookup table the first time a key is requested. Keys absent here are looked up in the parent
 * bundles, ending at the base bundle whose name getDefaultResourceBundleName returns. Most values
 * are String message templates, but every IDK_ key holds an Integer. Two static helpers give
 * callers the image folder path and the base bundle name without needing a bundle instance.
 */
package com.ibm.spss.common.licensing.resources;

import java.util.ListResourceBundle;

/**
 * The _pt_BR suffix is what lets ResourceBundle.getBundle pick this class. For example, getBundle
 * with the base name and new Locale("pt", "BR") tries the base name plus "_pt_BR" first, which is
 * this class, then falls back through "_pt" and the bare base name as parents. A key missing from
 * all of them raises MissingResourceException. The class must stay public with a public
 * no-argument constructor, here the implicit one, because getBundle creates it by reflection.
 */
public class LicensingResBundle_pt_BR extends ListResourceBundle {
	/**
	 * The path uses slashes, has a trailing slash and has no leading slash, which is the form
	 * ClassLoader.getResource expects. Class.getResource would instead resolve a path without a
	 * leading slash relative to this class's package, repeating the package prefix. The trailing
	 * slash lets a file name be appended with no separator.
	 */
	private static final String IMAGES_DIR = "com/ibm/spss/common/licensing/resources/images/";
	
	static Object[][] contents ={	{ "IDS_SIGN_IN_DIALOG_TITLE", "Conectar" },
									{ "IDS_SIGN_OUT_DIALOG_TITLE", "Efetuar Sign Out" },
									{ "IDS_SIGN_OUT_DIALOG", "Tem certeza de que deseja sair da sua conta <br><b>{0}</b>?" +
									"<br><br>Sua conta será removida deste dispositivo e <br>voc\u00ea poderá efetuar login a partir de outro dispositivo." },
									{ "IDS_SIGN_OUT_PROGRESS_DIALOG_TITLE", "Desconectando" },
									{ "IDS_SIGN_OUT_PROGRESS_DIALOG", "Saindo de sua conta <b>{0}</b> a partir de {1}, aguarde..." },
									{ "IDS_SUBSCRIPTION_DEACTIVATION_ERROR_TITLE", "Erro de Sign out" },
									{ "IDS_SUBSCRIPTION_DEACTIVATION_ERROR", "Não podemos sair de sua conta <b>{0}</b> no momento. <br>Para desativar este dispositivo, visite <a href=\"https://myibm.ibm.com/\">Produtos e Serviços IBM</a>." },
									{ "IDS_TRIAL_EXPIRED_TITLE", "Avaliação Expirada" },
									{ "IDS_TRIAL_EXPIRED_CONTENT", 	"Essa avaliação do {0} expirou. Acesse o <br>" +
																	"<a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> para comprar uma assinatura mensal."	},
	  								{ "IDS_NO_IBM_ID_TITLE", "Nenhum IBMid" },
									{ "IDS_NO_IBM_ID", "Seu IBMid não p\u00f4de ser validado." },
	  								
									{ "IDS_TIME_MISMATCH_TITLE", "Aviso de uso off-line" },
									{ "IDS_TIME_MISMATCH",	"Seu computador local não parece estar correto.  Isso pode afetar a forma como você <br>" +
															"trabalha off-line. Corrija sua data/hora para assegurar-se de que o uso off-line continue funcionando." },	                                                                             
	  								{ "IDS_NO_SUBSCRIPTION_TITLE", "Nenhuma assinatura" },
									{ "IDS_NO_SUBSCRIPTION", 	"Seu IBMid não está autorizado para {0}. Acesse o <br>" +
																"<a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> para comprar uma assinatura mensal." },                                                                              
	  								{ "IDS_SUBSCRIPTION_ACTIVATION_ERROR_TITLE", "Erro de Ativa\u00e7\u00e3o" },
	  								{ "IDS_SUBSCRIPTION_ACTIVATION_ERROR", 	"Você já ativou o {0} em uma máquina. Acesse <br>" +
	  																		"<a href=\"https://myibm.ibm.com/\">Produtos e Serviços IBM</a> para desativar a máquina e, em seguida, tente novamente."	},
	  								{ "IDS_SUBSCRIPTION_DEACTIVATED_ERROR", "Sua assinatura foi desativada nesta máquina, reinicie o aplicativo para conectar-se."},
 	                  				{ "IDS_SUBSCRIPTION_ACTIVATION_DENIED_TITLE", "Ativa\u00e7\u00e3o Negada" },
  	              					{ "IDS_SUBSCRIPTION_ACTIVATION_DENIED", "Você já usou uma avaliação do {0} nesta máquina. Para <br>" +
  	              															"usar {0}, será necessário comprar uma cópia. Visite o <br>" +
  	              															"<a href=\"https://www.ibm.com/marketplace/{1}/\">IBM Marketplace</a> para revisar as opções de compra." },
 	                  							{ "IDS_SUBSCRIPTION_TRIAL_EXPIRED_TITLE", "Avaliação Expirada" },
  	                  							{ "IDS_SUBSCRIPTION_TRIAL_EXPIRED", 	"Sua avaliação do {0} expirou. Faça login em sua <br>" +
  	                  																	"<a href=\"https://myibm.ibm.com/\">conta IBM</a> para visualizar suas opções e comprar um plano de assinatura." }, 
  	                  							{ "IDS_SUBSCRIPTION_TRIAL_EXPIRED_STATISTICS", "Sua avaliação do {0} expirou. Efetue login em sua conta <br>" +
  	                  																	"<a href=\"https://myibm.ibm.com/\">conta IBM</a> para visualizar suas opções e comprar um plano de assinatura. \"+\""+
  	                  																	"<br><br>Visite nossa página <a href=\"https://www.ibm.com/products/spss-statistics/pricing/\">Precificação</a> à compra SPSS Statistics"  +  			  	              					 
  	  	                  				   											", incluindo qualquer complemento opcional<br>.<br><br>Estudantes e docentes podem visitar o <a href=\"https://www.ibm.com/products/spss-statistics-gradpack/details/\">site de precificação de estudantes e docentes</a>." 
  	                  			                  },
  	  											{ "IDS_SUBSCRIPTION_PAID_EXPIRED_TITLE", "A assinatura expirou" },
  	              								{ "IDS_SUBSCRIPTION_PAID_EXPIRED", 	"Seu {0} expirou. Visite o<br><a href=\"https://www.ibm.com/marketplace/{1}/purchase\">IBM Marketplace</a> para recomprar uma assinatura." },	  	              			
  	                  							{ "IDS_SUBSCRIPTION_OFFLINE_EXPIRING_TITLE", "Expiração de uso off-line" },
  	                  								
	                  							{ "IDS_SIGN_IN_ERROR_DIALOG_TITLE", "Erro de conex\u00e3o" },
	                  							{ "IDS_SIGN_IN_ERROR", 	"O {0} requer acesso à Internet para validar a licença do produto.<br>" +
	                  													"Conecte-se à Internet e reinicie o {0}.<br><br>"},	 
	                  							
	                  							{ "IDS_NO_INTERNET_ACCESS_DIALOG_TITLE", "Erro de conex\u00e3o" },
	                  							{ "IDS_NO_INTERNET_ACCESS", 	"A verificação de licença falhou. Certifique-se de possuir acesso à Internet e clique em Tentar novamente.<br><br>"+
	                  															"Se você já tiver acesso à Internet, o SPSS License Server poderá ser incluído na lista de permissões do <br>" +
	                  															"seu firewall corporativo. Consulte a documentação do firewall ou entre em contato com o administrador do sistema &nbsp;&nbsp;<br>" +
	                  															"e inclua a seguinte URL na lista de permiss\u00f5es: {0}. Para outros casos, <br>" +
	                  															"consulte este <a href=''https://www.ibm.com/support/pages/spss-statistics-subscription-sign-error''>link</a> para obter mais informa\u00e7\u00f5es."},	                  							
	                  							
	                  							{ "IDS_OFFLINE_EXPIRED",	"{0} requer acesso à Internet para autenticar seu uso.<br>" +
	                  														" Assegure-se de ter acesso à Internet e tente novamente.<br><br>" +
	                  														"Se você já tiver acesso à Internet, consulte a documentação do firewall para <br>" +
	                  														"obter instruções sobre como incluir um aplicativo em uma lista de permissões. Ou consulte o seu administrador<br>" +
	                  														"do sistema (e comunique a seguinte URL a ele:<br> {1}).<br><br>"},	                  							
	                  							{ "IDS_NO_OFFLINE_FOR_TRIAL", "A avaliação {0} requer acesso à internet.<br>" +
	                  														  "Conecte-se e tente novamente.<br><br>"},
	                  							{ "IDS_OFFLINE_EXPIRING", 	"Seu uso off-line expirará em {0} dias. Será necessário conectar-se à <br>" +
	                  														"Internet e reiniciar o aplicativo para assegurar a continuidade de uso.<br><br>"},	                  							
	                  							{ "IDS_GETINPUTSTREAM_FAILED", "Sem conex\u00e3o \u00e0 internet : urlConnect.getInputStream() failed : CODE = %d"},										
	                  							{ "IDS_GETINPUTSTREAM_MSG", "Sem conex\u00e3o à internet : ErrorStream Contents: "},										
	                  							{ "IDS_GETCONTENT_FAILED", "Sem conex\u00e3o \u00e0 internet : urlConnect.getContent() failed"},										
	                  							
	                  							{ "IDS_UPDATE_DIALOG_TITLE", "Atualizar" },			                  									                  
	                  							{ "IDS_UPDATE_SET_DIRECTORY_TITLE", "Configurar diretório" },
	                  							{ "IDK_UPDATE_SET_DIRECTORY_TITLE_KEY", (int)'S' },
	                  					        { "IDS_CANCEL_DOWNLOAD_DIALOG_TITLE", "Cancelar o download" },
	                  							{ "IDS_LABEL_CONFIRM_CANCEL_DOWNLOAD", "Você tem certeza que deseja cancelar o seu download?" },
	                  				    		{ "IDS_LABEL_WHATS_NEW", "Novidades:"},
	                  							{ "IDS_LABEL_SHOW_UPDATE_DETAILS", "Mostrar detalhes da atualiza\u00e7\u00e3o"  },
	                  							{ "IDK_LABEL_SHOW_UPDATE_DETAILS_KEY", (int)'S' },
	                  				            { "IDS_LABEL_DOWNLOAD_LOCATION", "Localiza\u00e7\u00e3o do Download:"},
	                  				            
	                  				            { "IDS_LABEL_APPLICATION_UP_TO_DATE", "%s está completamente atualizado."},
	                  				            { "IDS_STATUS_UPDATE_AVAILABLE", "Uma atualiza\u00e7\u00e3o está dispon\u00edvel."},
	                  				            { "IDS_STATUS_DOWNLOAD_COMPLETE", "<html>O download foi concluído. Se optar por instalar agora, o aplicativo encerrará.<br><br>"+
	                  				            				"Se não desejar instalar a atualização agora, será possível retornar para o local de download<br> selecionado para ativar o instalador a qualquer momento.<br><br>"+
	                  				            "Local do download: %s<br></html>"},
	                  				            { "IDS_STATUS_DOWNLOAD_STATUS", "Velocidade de download: %1$.2f %2$s, Tempo restante: %3$s"},
	                  				            
	                  							{ "IDS_UPDATE_STATUS_MANDATORY", "Exigido"},
	                  						    { "IDS_UPDATE_STATUS_OPTIONAL", "Recomendada"},	                  							
	                  					        { "IDS_LABEL_BUILD_STATUS_NONE_MANDATORY", "Constru\u00e7\u00e3o %1s " },	                  				            
	                  				            { "IDS_LABEL_BUILD_STATUS", "Constru\u00e7\u00e3o %1s (atualiza\u00e7\u00e3o %2s)" },
	                  				            
	                  							{ "IDS_LICENSE_MANAGER_ERROR_TITLE", "Erro do Servidor de Licen\u00e7a" },	                  				            
	                  				            { "IDS_VERY_LONG_TIME_ESTIMATE", "%1$d dias"},	                  				            
	                  				            { "IDS_COMMUNICATION_ERROR_DIALOG_TITLE", "Erro de comunica\u00e7\u00e3o" },
	                  							{ "IDS_LABEL_CONFIRM_RETRY_DOWNLOAD", "Nenhuma resposta do servidor de download.\nDeseja tentar novamente?" },	
	                  							
	                  				            
	                  				            { "IDS_DOWNLOAD_SPEED_MEGABYTES_PER_SECOND", "MB/s" },
	                  				            { "IDS_DOWNLOAD_SPEED_KILOBYTES_PER_SECOND", "KB/s" },
	                  				            
	                  				            { "IDS_EXIT_DIALOG_OPTION", "Sair" },
	                  				            { "IDS_CONTINUE_DIALOG_OPTION", "Continuar" },
	                  				            { "IDS_CANCEL_DIALOG_OPTION", "Cancelar" },
	                  				            { "IDK_CANCEL_DIALOG_OPTION_KEY", (int)'C' },
	                  				            { "IDS_CLOSE_DIALOG_OPTION", "Fechar" },
	                  				            { "IDS_DOWNLOAD_DIALOG_OPTION", "Download" },
	                  				            { "IDK_DOWNLOAD_DIALOG_OPTION_KEY", (int)'D'},
	                  				            { "IDS_NOT_NOW_DIALOG_OPTION", "Agora não"},
	                  				            { "IDK_NOT_NOW_DIALOG_OPTION_KEY", (int)'N' },
	                  				            { "IDS_INSTALL_DIALOG_OPTION", "Instalar"},
	                  				          { "IDK_INSTALL_DIALOG_OPTION_KEY", (int)'I' },
	                  				            { "IDS_BROWSE_DIALOG_OPTION", "Procurar..." },
	                  				            { "IDK_BROWSE_DIALOG_OPTION_KEY",  (int)'B' },
	                  				            { "IDS_RETRY_DIALOG_OPTION", "Tentar Novamente" },
	                  				          { "IDS_SWITCH_USER_DIALOG_OPTION", "ID do Comutador"},
	                  				            { "IDS_YES_DIALOG_OPTION", "Sim" },
	                  				            { "IDS_NO_DIALOG_OPTION", "Não"},
	                  				            
	                  				            { "IDS_TRACE_RECEIVED_JSON", "Conteúdo do JSON recebido do Servidor de Licença: %s"},
	                  				            { "IDS_TRACE_SENDING_JSON", "Enviando o conteúdo do JSON para o Servidor de Licença: %s"},
	                  				            { "IDS_TRACE_RECEIVED_CONTENT", "O seguinte foi recebido do Servidor de Licença. Tipo Mime: \"%1s\", Conteúdo: \"%2s\""},
	                  				            { "IDS_TRACE_START_USER_AUTHENTICATION", "Executando autenticação do usuário" },
	                  				            { "IDS_TRACE_USER_NOT_AUTENTICATED", "O usuário não foi autenticado" },
	                  				            { "IDS_TRACE_START_GET_LICENSE_STATUS", "Executando verificação de licença"},
	                  				            { "IDS_TRACE_START_SEND_ACTIVATION_REQUEST", "Executando solicitação de licença \"%s\""},
	                  				            { "IDS_TRACE_START_GET_EXPIRY_DATE", "Verificando data de validade do recurso \"%s\"."},
	                  				            { "IDS_TRACE_START_CHECK_PRODUCT_UPDATE", "Verificando atualizações de produto para \"%1s\", versão atual = %2s."},
	                  				            
	                  				            { "IDS_ERROR_UNEXPECTED_SERVER_RESPONSE", "Resposta inesperada recebida do servidor de licença : \"%s\"."},
	                  				            { "IDS_ERROR_INVALID_TRANSACTIONID_RECEIVED", "A resposta do servidor de licença foi ignorada pois contém um identificador de transação inválido."},
	                  				            { "IDS_WARNING_API_VERSION_MISMATCH", "A versão da API do servidor de licença é incompatível. Versão esperada: \"%1s\" Versão recebida: \"%2s\"."},
	                  				            { "IDS_ERROR_LICENSE_SERVER_TIMEOUT", "Nenhuma resposta do servidor de licença foi recebida ao tentar %s"},
	                  				            
	                  				             { "IDS_LICENSE_SERVER_ACTION_CHECK_LICENSE", "verificar o status de licença de um recurso."},
	                  				            { "IDS_LICENSE_SERVER_ACTION_ACTIVATE", "ativar a assinatura."},
	                  				            { "IDS_LICENSE_SERVER_ACTION_DEACTIVATE", "desativar a assinatura."},
	                  				            { "IDS_LICENSE_SERVER_ACTION_REACTIVATE", "reativar a assinatura."},
	                  				            { "IDS_LICENSE_SERVER_ACTION_CHECK_UPDATE", "verificar se há uma atualização do produto disponível."},
	                  				          { "IDS_ERROR_DOWNLOAD_NOT_STARTED", "Falha ao fazer download, URL = \"%s\""},
	                  				            { "IDS_ERROR_NO_INSTALLER_HANDLER", "Não é possível instalar a atualização do produto pois nenhum manipulador de instalação foi registrado."},
	                  				            { "IDS_ERROR_CERTIFICATE_VALIDATION_FAILED", "Falha ao validar o certificado do servidor de licença: %s"},
	                  	                        { "IDS_ERROR_CERTIFICATE_INVALID", "A resposta do servidor de licença foi ignorada pois o certificado do servidor não é válido"},
	                  	                        { "IDS_ERROR_CLEARING_REGISTRY_FAILED", "Falha ao limpar o registro. %s"},
	                  	                        { "IDS_ERROR_DOWNLOAD_LOCATION_INVALID", "A pasta selecionada não existe ou não é gravável.  Selecione um novo local de pasta."},
	                  	                        { "IDS_ERROR_DOWNLOAD_NO_INTERNET_CONNECTED", "%s não pode se conectar ao servidor de atualização.\n" +
	                  	                        		"O servidor pode estar ocupado ou pode haver um problema com a conexão de Internet.\n" +
	                  	                        		"Certifique-se de estar conectado à Internet e tente novamente."},
	                  	                        
	                  	                      	{ "IDS_DIGITAL_LOGIN_SYSTEM_BROWSER_ISSUE", "Não é possível abrir o navegador do sistema. Certifique-se de que você tenha um navegador da web padrão disponível no seu sistema."},
	                  	                        { "IDS_DIGITAL_LOGIN_LISTENER_SEREVR_ISSUE", "O servidor listener de login digital não foi iniciado com sucesso. Ocorreu um problema."},
	                  	                        { "IDS_DIGITAL_LOGIN_OTHER_ISSUE", "Ocorreu um problema. Verifique o arquivo de log para obter mais detalhes."},
	                  	                        { "IDS_DIGITAL_LOGIN_INVALID_GRANT_EXCEPTION", "O token expirou. Reinicie o aplicativo e tente novamente."},
	                  	                        { "IDS_DIGITAL_LOGIN_PROGRESS_STATS_TITLE", "Progresso de login do IBM SPSS Statistics"},
	                  	                        { "IDS_DIGITAL_LOGIN_PROGRESS_MODELER_TITLE", "Progresso de login do IBM SPSS Modeler"},
	                  	                        { "IDS_DIGITAL_LOGIN_PROGRESS_WAITING_FOR_RESPONSE", "Aguardando resposta do navegador..."},
	                  	                        { "IDS_DIGITAL_LOGIN_PROGRESS_BROWSER_RESPONSE_RECEIVED", "Resposta do navegador recebida"},
	                  	                        { "IDS_DIGITAL_LOGIN_PROGRESS_ACTIVATING", "Ativando..."},
	                  	                        { "IDS_DIGITAL_LOGIN_PROGRESS_AUTHENTICATING", "Autenticando..."},
	                  	                        { "IDS_DIGITAL_LOGIN_PROGRESS_GETTING_ACCESS_TOKEN", "Obtendo token de acesso"},
	                  	                        { "IDS_DIGITAL_LOGIN_PROGRESS_STARTING_STATS", "Iniciando o IBM SPSS Statistics"},                  	                        
	                  	                        
	                  				            
	                  				        	
										};

	/**
	 * Being static, this method is not reached through the bundle instance that getBundle returns,
	 * and it is not overridden by other locale classes. Callers name this class directly, so the
	 * folder is the same whatever locale is active. The images are not localized through the
	 * bundle lookup chain.
	 */
	public static String getImageFolder() {
		// Appending a file name to this value gives a full resource path. For example,
		// getImageFolder() + "name.png" yields the images path ending in "/images/name.png", ready
		// for a class loader lookup.
		return IMAGES_DIR;
	}
	
	/**
	 * Returns the dotted base name that ResourceBundle.getBundle expects, without any locale
	 * suffix. Passing this value with a Brazilian Portuguese locale leads getBundle back to this
	 * class, and with other locales to their own suffixed classes or to the base bundle. This
	 * gives callers one place to get the family name.
	 */
	public static String getDefaultResourceBundleName() {
		// The string must match the base bundle's package and simple class name exactly, using
		// dots. A slash-separated form or an included locale suffix would make getBundle build
		// different candidate names. That would fail to find this family and end in
		// MissingResourceException.
		return "com.ibm.spss.common.licensing.resources.LicensingResBundle";
	}

	/**
	 * ListResourceBundle calls this on the first key lookup or key-set request and copies each
	 * pair into a HashMap. A null key or null value there throws NullPointerException. If a key
	 * appears twice, the later row overwrites the earlier one. Later lookups read that table, not
	 * this method.
	 */
	@Override
	public Object[][] getContents() {
		// Returns the shared static array itself, not a copy. A bundle instance that has already
		// built its table does not see later edits to the array. ResourceBundle caches loaded
		// instances, so those edits may never reach callers.
		return contents;
	}
}
